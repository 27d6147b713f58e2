/*
 * Arranges its visible children in a grid of equal cells sized to the largest child, with equal
 * gaps between and around the cells. onMeasure measures each child, picks the column count and
 * stores the cell size, columns and rows in the four fields. onLayout only reads those fields, so
 * it relies on onMeasure having run for the current children. Children that are GONE take no cell
 * and the later ones move forward into their place.
 */
package com.telmelio.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its children (the feature buttons of the main screen) in a grid of equal cells. The
 * column count is the one whose free space between the cells is most even horizontally and
 * vertically, so the buttons spread over the page in portrait and landscape alike.
 */
public class DashboardLayout extends ViewGroup {

    /**
     * Largest measured size of any visible child; every cell gets exactly this size.
     */
    private int mMaxChildWidth = 0;
    private int mMaxChildHeight = 0;
    private int mColumns = 1;
    private int mRows = 1;

    public DashboardLayout(Context context) {
        super(context);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit the vertical gap just copies the horizontal one, so every column
        // count scores 0 and the first one tried, a single column, is kept.
        boolean heightKnown = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;

        mMaxChildWidth = 0;
        mMaxChildHeight = 0;
        // First pass: each child takes its natural size up to the container's size, only to find
        // the largest.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childHeightSpec = heightKnown
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
            mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
            visible++;
        }

        // Choose the column count whose horizontal and vertical gaps differ least.
        mColumns = 1;
        int bestDifference = Integer.MAX_VALUE;
        // For 6 children of 200×200 in 720×1000: 1 column gives gaps 260 and -28 and is penalised;
        // 2 columns give 106 and 100, a difference of 6; 3 columns give 30 and 200; at 4 columns
        // hSpace turns negative and the loop stops, so 2 columns win.
        for (int cols = 1; cols <= Math.max(1, visible); cols++) {
            int rows = (visible + cols - 1) / cols;
            int hSpace = (width - cols * mMaxChildWidth) / (cols + 1);
            // hSpace only shrinks as columns are added, so the first negative value ends the
            // search; one column is still tried when a child is wider than the container.
            if (hSpace < 0 && cols > 1) {
                break;
            }
            int vSpace = heightKnown ? (height - rows * mMaxChildHeight) / (rows + 1) : hSpace;
            int difference = Math.abs(hSpace - vSpace);
            // A count whose rows overflow the height loses to any count that fits, but overflowing
            // counts still compete among themselves.
            if (vSpace < 0) {
                difference += 100000;
            }
            if (difference < bestDifference) {
                bestDifference = difference;
                mColumns = cols;
            }
        }
        // Math.max keeps one row when no child is visible.
        mRows = Math.max(1, (visible + mColumns - 1) / mColumns);

        // Second pass forces every child to the cell size so all buttons match.
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mMaxChildWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mMaxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellWidthSpec, cellHeightSpec);
            }
        }
        // The reported size is the grid without gaps; the gaps come from whatever size the parent
        // finally grants.
        setMeasuredDimension(resolveSize(mColumns * mMaxChildWidth, widthMeasureSpec),
                resolveSize(mRows * mMaxChildHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Gaps are clamped at 0, so an overflowing grid starts at the edge instead of beyond it.
        int hSpace = Math.max(0, (width - mColumns * mMaxChildWidth) / (mColumns + 1));
        int vSpace = Math.max(0, (height - mRows * mMaxChildHeight) / (mRows + 1));
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int col = index % mColumns;
            int row = index / mColumns;
            // Index 3 in 2 columns, with 200-wide cells and hSpace 106, lands in column 1, row 1:
            // left = 106 + 1 × 306 = 412.
            int left = hSpace + col * (mMaxChildWidth + hSpace);
            int top = vSpace + row * (mMaxChildHeight + vSpace);
            child.layout(left, top, left + mMaxChildWidth, top + mMaxChildHeight);
            index++;
        }
    }
}
