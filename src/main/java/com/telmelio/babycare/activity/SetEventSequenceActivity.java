/*
 * Shows one baby's event types as a draggable list with an enable checkbox per row, plus a spinner
 * for switching babies. Each row comes from one comma-separated entry of a per-baby preference
 * string, stored under the baby ID plus all_event_type_display, in the form
 * nameIndex#enable#field#favoriteOrMore. mEventItems, the adapter and the parallel mChecked list
 * share one row order. Checkbox changes and drops rewrite the whole string at once through
 * saveToSharedPreference. Choosing a baby stores it as the current baby ID and rebuilds the list;
 * leaving by the toolbar or Back restarts the main screen when opened from it or when the baby
 * changed, and otherwise just closes.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetEventSequenceActivity extends ListActivity {

	/**
	 * The adapter is built over this same list, so its remove and insert in the drop listener
	 * reorder this list too.
	 */
	private ArrayList<EventItem> mEventItems;
	private EventItemAdapter adapter;
	/**
	 * One entry per row, copied while parsing; the row count is the name array length minus 4 and
	 * must fit these 13 slots.
	 */
	private String[] mEventEnable = new String[13];
	private String[] mEventFavoriteOrMore = new String[13];
	private String[] mEventNames;
	private String[] babyNameArray;
	private String[] babyIdArray;
	/**
	 * Enabled state per row position, rebuilt from each item's eventEnable whenever an adapter is
	 * made or a row is dropped.
	 */
	private List<Boolean> mChecked;
	private int mBabyId;
	private int mBabySkin;
	private int babyCout;// 返回宝贝的个数
	private BabyInfo babyInfo;// 待设置的宝贝信息
	private SharedPreferences mSaveData;
	private Spinner mSpinnerChooseBaby;
	private SharedPreferences.Editor mEditor;
	private DataCenter dataCenter;// 宝贝数据中心
	private List<BabyInfo> mBabyInfos;
	private int mSelectID = 0;
	/**
	 * Read once in onCreate; when true, leaving this screen always restarts the main screen.
	 */
	private boolean mIsFromMain = false;
	/**
	 * Baby ID at opening; on leaving it is compared with the stored ID to tell whether the spinner
	 * changed the baby.
	 */
	private int mCurentBabyID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the inflated views use it.
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_event_sequence_activity);
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, Activity.MODE_PRIVATE);

		mEditor = mSaveData.edit();
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mIsFromMain = mSaveData.getBoolean(BabyCarePlus.IS_FROM_MAIN_ACTIVITY, false);
		mCurentBabyID = mBabyId;
		mBabySkin = mSaveData.getInt(mBabyId + "", 0);
		findViews();
		// 获取数据中心的实例
		dataCenter = new DataCenter(this);
		// The database is open only for these three reads and is closed right after.
		dataCenter.openDataBase();
		babyInfo = dataCenter.getBabyInfoByID(mBabyId);
		babyCout = dataCenter.getBabyCount();
		mBabyInfos = dataCenter.getAllBabyInfo();
		dataCenter.closeDataBase();
		// initSpinner needs the baby count and list read above, and the spinner found by
		// findViews.
		initSpinner();
		setListeners();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.enable_disable_event));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_launcher_babycare));
		// Same exit rule as the Back key in onKeyDown.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsFromMain) {
					restartBabyCareMain();
					Intent intent = new Intent(SetEventSequenceActivity.this, BabyCareMain.class);
					startActivity(intent);
				} else {
					// 未改变宝贝
					if (mCurentBabyID == mSaveData.getInt(BabyCarePlus.BABY_ID, 1)) {
						finish();
					} else {
						restartBabyCareMain();
						Intent intent = new Intent(SetEventSequenceActivity.this, BabyCareMain.class);
						startActivity(intent);
					}
				}
			}
		});

		mEventNames = getResources().getStringArray(R.array.select_event_filter_array);
		mEventItems = new ArrayList<EventItem>();
		// Falls back to BabyCarePlus.EVENT_DISPLAY_INFO for a baby with nothing saved. The string
		// must have at least as many comma-separated entries as rows, and each entry needs at
		// least four #-separated fields.
		String[] eventInfo = mSaveData.getString(mBabyId + "all_event_type_display", BabyCarePlus.EVENT_DISPLAY_INFO).split(",");
		for (int i = 0; i < mEventNames.length - 4; i++) {
			EventItem item = new EventItem();
			String[] secondEventInfo = eventInfo[i].split("#");
			// Field 0 indexes the name array, so the saved order can differ from the resource
			// order; field 2 is not read.
			item.setEventName(mEventNames[Integer.parseInt(secondEventInfo[0])]);
			item.setEventNameId(secondEventInfo[0]);
			item.setEventEnable(secondEventInfo[1]);
			mEventEnable[i] = secondEventInfo[1];
			item.setEventFavoriteOrMore(secondEventInfo[3]);
			mEventFavoriteOrMore[i] = secondEventInfo[3];
			mEventItems.add(item);
		}
		adapter = new EventItemAdapter(mEventItems);
		setListAdapter(adapter);


	}

	protected void initSpinner() {
		babyNameArray = new String[babyCout];
		babyIdArray = new String[babyCout];
		// babyInfo is reused here and ends up holding the last baby in the list.
		for (int index = 0; index < babyCout; index++) {
			babyInfo = mBabyInfos.get(index);
			babyNameArray[index] = babyInfo.getBabyName();
			babyIdArray[index] = babyInfo.getBabyID() + "";
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, babyNameArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerChooseBaby.setAdapter(adapter);
		// The current baby's row is selected, so opening the screen keeps the current baby.
		mSpinnerChooseBaby.setSelection(Arrays.asList(babyIdArray).indexOf(mBabyId + ""));

	}

	/**
	 * Finishes every non-null activity registered in ThemeSettings.activityList and empties the
	 * list; callers then start BabyCareMain afresh.
	 */
	public static void restartBabyCareMain() {
		int size = ThemeSettings.activityList.size();
		for (int index = 0; index < size; index++) {
			if (ThemeSettings.activityList.get(index) != null) {
				((Activity) ThemeSettings.activityList.get(index)).finish();
			}
		}
		ThemeSettings.activityList.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) in every case except an unchanged baby outside the main flow,
		// where default handling closes the screen. Other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mIsFromMain) {
				restartBabyCareMain();
				Intent intent = new Intent(SetEventSequenceActivity.this, BabyCareMain.class);
				startActivity(intent);
			} else {
				// 未改变宝贝
				if (mCurentBabyID == mSaveData.getInt(BabyCarePlus.BABY_ID, 1)) {
					return super.onKeyDown(keyCode, event);
				} else {
					restartBabyCareMain();
					Intent intent = new Intent(SetEventSequenceActivity.this, BabyCareMain.class);
					startActivity(intent);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void findViews() {
		mSpinnerChooseBaby = (Spinner) findViewById(R.id.spinner_choose_baby);
		ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerChooseBaby);
	}

	protected void setListeners() {
		mSpinnerChooseBaby.setOnItemSelectedListener(myChooseBabyListener);

		// The layout's list must be a DragSortListView for this cast and the drop listener.
		DragSortListView lv = (DragSortListView) getListView();
		lv.setDropListener(onDrop);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Flips only the row's mChecked value; the redraw in getView then sets the
				// checkbox from it while the checkbox listener is detached.
				if (mChecked.get(position)) {
					mChecked.set(position, false);
				} else {
					mChecked.set(position, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Writes rows in the adapter's current order, so the string keeps the drag order. For example,
	 * a checked row with name index 3 and favorite field 1 is written as 3#1##1.
	 */
	private void saveToSharedPreference() {

		StringBuffer dest = new StringBuffer();
		for (int index = 0; index < mEventNames.length - 4; index++) {
			EventItem item = mEventItems.get(index);
			String enable = "0";
			if (mChecked.get(index)) {
				enable = "1";
			}
			// Only the last row, at index length minus 5, gets no trailing comma.
			if (index != mEventNames.length - 5) {
				dest.append(adapter.getItem(index).getEventNameId() + "#"
						+ enable + "#" + "#" + item.getEventFavoriteOrMore() + ",");
			} else
				dest.append(adapter.getItem(index).getEventNameId() + "#"
						+ enable + "#" + "#" + item.getEventFavoriteOrMore());
		}
		mEditor.putString(mBabyId + "all_event_type_display", dest.toString());
		// Marks this baby's event list as edited.
		mEditor.putBoolean(mBabyId + "have_click_enable_event_type", true);
		mEditor.commit();
	}

	/**
	 * Also runs when the spinner reports its first selection on opening, which reparses the
	 * current baby's list.
	 */
	AdapterView.OnItemSelectedListener myChooseBabyListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1,
								   int position, long id) {
			mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSaveData.edit();
			// The new baby is stored at once, so the exit checks in onKeyDown and the toolbar see
			// a changed ID.
			editor.putInt(BabyCarePlus.BABY_ID, Integer.parseInt(babyIdArray[position]));
			editor.commit();
			mBabyId = Integer.parseInt(babyIdArray[position]);

			mEventNames = getResources().getStringArray(R.array.select_event_filter_array);
			mEventItems = new ArrayList<EventItem>();
			String[] eventInfo = mSaveData.getString(mBabyId + "all_event_type_display", BabyCarePlus.EVENT_DISPLAY_INFO).split(",");
			for (int i = 0; i < mEventNames.length - 4; i++) {
				EventItem item = new EventItem();
				String[] secondEventInfo = eventInfo[i].split("#");
				item.setEventName(mEventNames[Integer.parseInt(secondEventInfo[0])]);
				item.setEventNameId(secondEventInfo[0]);
				item.setEventEnable(secondEventInfo[1]);
				mEventEnable[i] = secondEventInfo[1];
				item.setEventFavoriteOrMore(secondEventInfo[3]);
				mEventFavoriteOrMore[i] = secondEventInfo[3];
				mEventItems.add(item);
			}
			adapter = new EventItemAdapter(mEventItems);
			setListAdapter(adapter);

			// Child 0 is the shown selected-item view; when it is missing, this screen is started
			// again instead of being recolored.
			TextView textView = (TextView) parent.getChildAt(0);

			if (textView == null) {
				Intent intent = new Intent(SetEventSequenceActivity.this,
						SetEventSequenceActivity.class);
				startActivity(intent);
			} else {
				// 设置spinner 的textView颜色
				textView.setTextColor(mBabySkin == 0 ? ThemeSettings.textViewColor[0] : ThemeSettings.textViewColor[mBabySkin]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moving the item in the adapter also moves it in mEventItems. That list is then
			// reread into mChecked and saved in the new order.
			EventItem item = adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);
			mChecked.clear();
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < mEventItems.size(); i++) {
				if (mEventItems.get(i).eventEnable.equals("0")) {
					mChecked.add(false);
				} else
					mChecked.add(true);
			}
			saveToSharedPreference();
		}
	};

	private class EventItemAdapter extends ArrayAdapter<EventItem> {

		private List<EventItem> items;

		public EventItemAdapter(List<EventItem> items) {
			super(SetEventSequenceActivity.this, R.layout.jazz_artist_list_item,
					R.id.artist_name_textview, items);
			this.items = items;
			// Resets the activity's mChecked from mEventItems, so items must be the same list as
			// mEventItems.
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < this.items.size(); i++) {
				if (mEventItems.get(i).eventEnable.equals("0")) {
					mChecked.add(false);
				} else
					mChecked.add(true);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// ArrayAdapter inflates a new row or returns convertView; only a newly inflated row
			// gets a ViewHolder tag, and a recycled row keeps its own.
			View view = super.getView(position, convertView, parent);
			Boolean isEnable = mChecked.get(position);
			if (view != convertView) {
				if (view != null) {
					ViewHolder viewHolder = new ViewHolder();

					viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_enable);

					view.setTag(viewHolder);
				}
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// The checkbox ID carries the row position, which the listener reads back to update
			// mChecked.
			holder.checkBox.setId(position);

			// A recycled row still carries the listener of its old position, which must not fire
			// for this row's state.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(isEnable);

			// A user toggle updates the item's eventEnable and mChecked, redraws the list and
			// saves the whole list at once.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int id = buttonView.getId();
					if (isChecked) {
						getItem(position).setEventEnable("1");
					} else {
						getItem(position).setEventEnable("0");
					}
					mChecked.set(id, isChecked);
					notifyDataSetChanged();
					saveToSharedPreference();
				}
			});
			return view;
		}
	}

	/**
	 * Holds one row's fields as the strings parsed from the preference entry; toString supplies
	 * the row text the adapter shows.
	 */
	private class EventItem {
		public String eventName;
		public String eventNameId;
		public String eventEnable;
		public String eventFavoriteOrMore;

		public String getEventEnable() {
			return eventEnable;
		}

		public String getEventFavoriteOrMore() {
			return eventFavoriteOrMore;
		}

		public String getEventNameId() {
			return eventNameId;
		}

		public void setEventEnable(String eventEnable) {
			this.eventEnable = eventEnable;
		}

		public void setEventFavoriteOrMore(String eventFavoriteOrMore) {
			this.eventFavoriteOrMore = eventFavoriteOrMore;
		}

		public void setEventName(String eventName) {
			this.eventName = eventName;
		}

		public void setEventNameId(String id) {
			this.eventNameId = id;
		}

		@Override
		public String toString() {
			return eventName;
		}
	}

	/**
	 * Cached checkbox of a row, stored as the row view's tag.
	 */
	private class ViewHolder {
		public CheckBox checkBox;
	}
}
