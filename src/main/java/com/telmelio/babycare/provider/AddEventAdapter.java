package com.telmelio.babycare.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycareplus.R;

/**
 * Rows of AddEventActivity: one per event type that can be added, in the order of the
 * positions that AddEventActivity's click listener opens. With addAll the photo, voice-record
 * and teeth rows follow the event editors.
 */
public class AddEventAdapter extends BaseAdapter {

	private static final EventType[] ROWS = { EventType.BREASTFEED, EventType.BOTTLE,
			EventType.SOLID, EventType.SLEEP, EventType.DIAPER, EventType.MEDICINE,
			EventType.VACCINATION, EventType.PUMPINGMILK, EventType.MOOD, EventType.HEALTH,
			EventType.HYGIENE, EventType.OTHER, EventType.PHOTO, EventType.VOICERECORD,
			EventType.TEETH };
	/** rows shown without addAll: the event editors, up to OTHER */
	private static final int EDITOR_ROWS = 12;

	private final Context mContext;
	private final String[] mNames;
	private final int mCount;

	public AddEventAdapter(Context context, boolean addAll) {
		mContext = context;
		mNames = context.getResources().getStringArray(R.array.select_event_filter_array);
		mCount = addAll ? ROWS.length : EDITOR_ROWS;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return ROWS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.add_event_list_item, parent, false);
		EventType type = ROWS[position];
		((ImageView) view.findViewById(R.id.add_event_icon))
				.setImageResource(PublicFunction.getTitleicons(type, mContext));
		((TextView) view.findViewById(R.id.add_event_name)).setText(mNames[type.ordinal()]);
		return view;
	}
}
