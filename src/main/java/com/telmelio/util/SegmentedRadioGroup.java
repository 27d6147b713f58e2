package com.telmelio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.telmelio.babycareplus.R;

/**
 * A RadioGroup drawn as one bar of joined segments. The first child gets the left segment, the
 * last child the right one and every child between them a middle one; a single child gets the
 * plain segment. Each segment shows whether its button is checked.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		changeButtonsImages();
	}

	private void changeButtonsImages() {
		int count = getChildCount();
		if (count > 1) {
			getChildAt(0).setBackground(
					getSegment(R.drawable.radio_checked_left, R.drawable.radio_unchecked_left));
			for (int i = 1; i < count - 1; i++) {
				getChildAt(i).setBackground(
						getSegment(R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle));
			}
			getChildAt(count - 1).setBackground(
					getSegment(R.drawable.radio_checked_right, R.drawable.radio_unchecked_right));
		} else if (count == 1) {
			getChildAt(0).setBackground(
					getSegment(R.drawable.radio_checked_default, R.drawable.radio_unchecked_default));
		}
	}

	private Drawable getSegment(int checkedId, int uncheckedId) {
		StateListDrawable segment = new StateListDrawable();
		segment.addState(new int[] { android.R.attr.state_checked },
				getResources().getDrawable(checkedId));
		segment.addState(new int[0], getResources().getDrawable(uncheckedId));
		return segment;
	}
}
