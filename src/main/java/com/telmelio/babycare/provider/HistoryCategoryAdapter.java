/*
 * Supplies a grid with one cell per event-type code in TYPES, in that fixed order. Each cell shows
 * the code's bullet drawable from HistoryDataFactory.getBullet and the localized type name, with
 * the code read as an EnumManager.EventType ordinal.
 */
package com.telmelio.babycare.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.babycareplus.R;

/**
 * The cells of the History category grid. Cell order follows HistoryCategoryFragment's mapping
 * from grid position to event type.
 */
public class HistoryCategoryAdapter extends BaseAdapter {

    /**
     * Each entry must be a valid EventType ordinal, because getView indexes values() with it. The
     * array's order alone sets the cell order.
     */
    private static final int[] TYPES = {12, 0, 4, 5, 1, 2, 9, 7, 13, 6, 8, 15, 10, 11, 16};

    private final Context mContext;
    private final LayoutInflater mInflater;

    public HistoryCategoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed type code, not the position.
        return TYPES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, and both child views are looked up again on every call.
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.history_category_item, parent, false);
        ((ImageView) view.findViewById(R.id.category_icon)).setImageResource(HistoryDataFactory.getBullet(TYPES[position]));
        ((TextView) view.findViewById(R.id.category_name)).setText(
                Events.getLocalEventTypeName(mContext, EnumManager.EventType.values()[TYPES[position]]));
        return view;
    }
}
