/*
 * Builds the picture off-screen: it inflates the share_image layout, colours the header from the
 * skin, adds one inflated share_image_item row per kept item, then measures the view at a fixed
 * width with free height, lays it out and draws it onto a white bitmap. Each item is a map read by
 * the keys "item_type", "text", "picture" and "info".
 */
package com.telmelio.babycare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.babycareplus.R;

import java.util.List;
import java.util.Map;

/**
 * Draws a day of History records into one image for sharing: a header in the skin's tag colour
 * with the title and date, then one line per diary note or event.
 */
public class CreateShareImage {

    /**
     * Pixel width of the image; the layout is measured exactly at this width, so text wraps to it
     * and only the height varies.
     */
    private static final int WIDTH = 720;

    private final Context mContext;
    /**
     * Index into ThemeSettings.themeTagBackgroundColor, so it must lie within that array.
     */
    private final int mSkin;
    private final String mDate;

    public CreateShareImage(Context context, int skin, String date) {
        mContext = context;
        mSkin = skin;
        mDate = date;
    }

    /**
     * Returns null when there is nothing to draw. Tag and statistics rows (item_type "3" and "4")
     * and empty diary rows are left out.
     */
    public Bitmap setView2Bitmap(List<Map<String, Object>> items, String title) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.share_image, null);
        view.findViewById(R.id.share_header).setBackgroundColor(
                mContext.getResources().getColor(ThemeSettings.themeTagBackgroundColor[mSkin]));
        ((TextView) view.findViewById(R.id.share_title)).setText(title);
        ((TextView) view.findViewById(R.id.share_date)).setText(mDate);
        LinearLayout rows = view.findViewById(R.id.share_rows);
        for (Map<String, Object> item : items) {
            // String.valueOf turns a missing key into "null", which matches neither "3" nor "4",
            // so such an item is kept when its text is not empty.
            String type = String.valueOf(item.get("item_type"));
            String text = item.get("text") == null ? "" : item.get("text").toString();
            if ("3".equals(type) || "4".equals(type) || text.length() == 0) {
                continue;
            }
            View row = inflater.inflate(R.layout.share_image_item, rows, false);
            // "picture" must hold a drawable resource id or 0; a missing key becomes "null" and
            // parseInt throws NumberFormatException.
            int picture = Integer.parseInt(String.valueOf(item.get("picture")));
            ImageView icon = row.findViewById(R.id.share_item_icon);
            if (picture != 0) {
                icon.setImageResource(picture);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so texts stay in one column.
                icon.setVisibility(View.INVISIBLE);
            }
            Object info = item.get("info");
            ((TextView) row.findViewById(R.id.share_item_text)).setText(
                    info == null || info.toString().length() == 0 ? text : text + "\n" + info);
            rows.addView(row);
        }
        // An UNSPECIFIED height lets the view take the full height of all rows; Math.max(1, ...)
        // below keeps createBitmap from getting a height of 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Children get their positions only from layout, and draw needs them.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows wherever the layout draws no background.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
