/*
 * Fills the calendar's event filter list with one checkable row per event type, reading each row's
 * check state from an int array it holds by reference instead of keeping a copy. getView reuses
 * row views through a ViewHolder and sets the icon, label, check and enabled state again on every
 * call. A change to the shared array or to the focus flag therefore shows only after the list is
 * redrawn.
 */
package com.telmelio.babycare.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.babycareplus.R;

/**
 * Rows of SelectEventInCalendar, one per item of select_event_filter_array (position = event type
 * code). A row is checked when showEvent[position] is 1; the array is shared with the screen,
 * which changes it on each click. Without focus (the limit is reached) the unchecked rows are
 * shown disabled.
 */
public class SelectEventAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final String[] mEventNames;
    private final int[] mShowEvent;
    private boolean mFocus;

    public SelectEventAdapter(Context context, int[] showEvent, boolean focus, boolean isSelected) {
        mInflater = LayoutInflater.from(context);
        mEventNames = context.getResources().getStringArray(R.array.select_event_filter_array);
        mShowEvent = showEvent;
        mFocus = focus;
    }

    /**
     * Only stores the flag; rows already on screen keep their old enabled state until the caller
     * calls notifyDataSetChanged.
     */
    public void setFocus(boolean focus) {
        mFocus = focus;
    }

    @Override
    public int getCount() {
        return mEventNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mEventNames[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is also the event type code.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its holder in its tag, so the findViewById lookups run once per
        // inflated row, not once per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_event_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.select_event_icon);
            holder.name = convertView.findViewById(R.id.select_event_name);
            holder.checkBox = convertView.findViewById(R.id.select_event_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(HistoryDataFactory.getBullet(position));
        holder.name.setText(mEventNames[position]);
        holder.checkBox.setChecked(mShowEvent[position] == 1);
        // A checked row stays enabled even at the limit so the user can still uncheck it; e.g.
        // with focus false and showEvent[2] 0, row 2 is greyed out.
        holder.checkBox.setEnabled(mFocus || mShowEvent[position] == 1);
        return convertView;
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        ImageView icon;
        TextView name;
    }
}
