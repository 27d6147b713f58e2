/*
 * Feeds a list of baby-care event rows, one per event type that the current baby has set to show
 * in either the often-used list or the other list. The constructor reads the unit preferences and,
 * through getListItemSCount, fixes the ordered event types that getCount, getItem, getItemId and
 * getView all index by position. For each row, getView takes that type's status info from the
 * application object and fills in the last recorded event, any running or paused event with its
 * elapsed time, and the reminder line. Stop, resume and chart buttons either write through
 * DataCenter or start a chart screen. After a state change, the handlers reload the application's
 * event infos and call notifyDataSetChanged so the list redraws from fresh data.
 */
package com.telmelio.babycare.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.activity.EventStatisticalCharts;
import com.telmelio.babycare.activity.Preferences;
import com.telmelio.babycare.activity.TeethChartActivity;
import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.LiquidUnit;
import com.telmelio.babycare.provider.EnumManager.SolidUnit;
import com.telmelio.babycare.provider.EnumManager.TemperatureUnit;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ListAdapter extends BaseAdapter {
    private static final String TAG = "ListAdapter";
    private LayoutInflater mInflater;
    /**
     * True selects entries whose list field is 2, false those whose list field is 1; it is read
     * only while the constructor builds the type list, so setting it later has no effect on the
     * rows.
     */
    public boolean isOftenUsed;
    /**
     * Row count is set once in the constructor and returned unchanged by getCount, so a later
     * change to the display preference needs a new adapter.
     */
    private int mListSize = 0;
    /**
     * Index into TemperatureUnit.values(); stored temperatures are in Celsius and are converted to
     * this unit for display.
     */
    private int mTemperatureType;
    /**
     * Index into LiquidUnit.values(); stored bottle and pumping amounts are in millilitres and are
     * converted to this unit.
     */
    private int mUnitType;
    /**
     * Skin id handed to ThemeSettings to pick the colour of the event name.
     */
    private int mBabySkin;
    /**
     * Index into SolidUnit.values(); stored solid amounts are in grams and are converted to this
     * unit.
     */
    private int mSolidUnitType;
    /**
     * Event type ordinals in display order; row n shows EventType.values()[mVcEventType.get(n)].
     */
    private Vector<Integer> mVcEventType = new Vector<Integer>();
    private Context mContext;
    private DataCenter mDataCenter;
    private SharedPreferences mSaveData;
    /**
     * Holds the most recently inflated row for each position, up to 15 of them; getView writes and
     * returns the entry for its own position.
     */
    private View[] view = new View[15];
    /**
     * Application object that supplies each type's EventStatusInfo, time formatting and the reload
     * of event infos after a change.
     */
    private BabyCarePlus mBabyCarePlus;
    private String mSaveInfo;

    /**
     * Reads the three unit choices once from the app preferences, each defaulting to index 0, then
     * builds the ordered type list, so a unit change made after construction is not seen by this
     * adapter.
     */
    public ListAdapter(Context mContext, boolean fUsed, int babySkin) {
	Log.w(TAG, "ListAdapter() isOftenUsed: " + fUsed);
	this.mContext = mContext;
	mBabySkin = babySkin;
	mInflater = LayoutInflater.from(mContext);
	isOftenUsed = fUsed;
	mDataCenter = new DataCenter(mContext);
	mBabyCarePlus = (BabyCarePlus) mContext.getApplicationContext();
	mSaveData = mContext.getSharedPreferences(
		BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
	mUnitType = mSaveData.getInt("feed_unit", 0);
	mSolidUnitType = mSaveData.getInt("solid_unit", 0);
	mTemperatureType = mSaveData.getInt("temperature_unit", 0);
	mListSize = getListItemSCount();
    }

    /**
     * Parses the current baby's display setting, falling back to BabyCarePlus.EVENT_DISPLAY_INFO
     * when none is stored, and appends each matching type in string order. With isOftenUsed true,
     * an entry 4#1#x#2 adds type 4, while 4#0#x#2 (hidden) and 4#1#x#1 (other list) add nothing.
     * Each entry needs at least four fields and a numeric first field.
     */
    private int getListItemSCount() {
	// Baby id defaults to 1 when none is stored; it prefixes the preference key, so each baby
	// keeps its own row layout.
	int babyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
	mSaveInfo = mSaveData.getString(babyID + "all_event_type_display",
		BabyCarePlus.EVENT_DISPLAY_INFO);
	int listItemCount = 0;
	String[] all = mSaveInfo.split(",");
	for (String item : all) {
	    // Each item is eventType#displayed#...#list (2 = often used, 1 = other list)
	    String[] values = item.split("#");
	    if (isOftenUsed && values[3].equals("2") && values[1].equals("1")) {
		// listItemCount always equals the vector's current size here, so inserting at that index
		// appends.
		mVcEventType.add(listItemCount,Integer.parseInt(values[0]));
		listItemCount++;
	    }
	    if (!isOftenUsed && values[3].equals("1") && values[1].equals("1")){
		mVcEventType.add(listItemCount,Integer.parseInt(values[0]));
		listItemCount++;
	    }
	}
	Log.e(TAG, "List item count:" + listItemCount);
	return listItemCount;
    }

    /**
     * Returns the row's icon resource id, boxed, rather than an event object.
     */
    public Object getItem(int position) {
	return PublicFunction.getTitleicons(EventType.values()[mVcEventType
		.get(position)], mContext);
    }

    /**
     * The id is the event type ordinal, so a type keeps the same id whichever position it sits at.
     */
    public long getItemId(int position) {
	return mVcEventType.get(position);
    }

    /**
     * Decodes a raw resource into an RGB_565 bitmap, which uses two bytes per pixel and has no
     * alpha; the purgeable and input-shareable flags let platforms that honour them reclaim the
     * pixel memory.
     */
    public static Bitmap readBitMap(Context context, int resId) {
	BitmapFactory.Options opt = new BitmapFactory.Options();
	opt.inPreferredConfig = Bitmap.Config.RGB_565;
	opt.inPurgeable = true;
	opt.inInputShareable = true;
	InputStream is = context.getResources().openRawResource(resId);
	Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
	// The stream is closed only after decoding has finished.
	try {
	    is.close();
	} catch (IOException ignored) {
	    // the bitmap is already decoded
	}
	return bitmap;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so nothing from a recycled row
     * carries over. What the row shows depends on whether a baby is selected, whether the type has
     * status info, and whether that info holds a last event, a running event and a reminder.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
	Resources mResources = mContext.getResources();

	EventStatusInfo info = mBabyCarePlus
		.getEventStatusInfo(EventType.values()[mVcEventType.get(position)]);

	// Inflated with a null parent, so the row is not attached here; the list attaches the returned
	// view.
	view[position] = mInflater.inflate(R.layout.listitem, null);
	
	ImageView iReminVi = (ImageView) view[position].findViewById(R.id.reminder_at);
	ImageView iImageVi = (ImageView) view[position].findViewById(R.id.item_image);
	ImageButton mImgButtonOtherResume = (ImageButton) view[position].findViewById(R.id.btn_other_continue);
	ImageButton mImgButtonOtherStop = (ImageButton) view[position].findViewById(R.id.btn_other_stop);
	final TextView mTxtRecord = (TextView) view[position].findViewById(R.id.item_record);
	TextView mTxtRemind = (TextView) view[position].findViewById(R.id.item_remainder);
	TextView mTxtNow = (TextView) view[position].findViewById(R.id.item_now);
	TextView mTxtName = (TextView) view[position].findViewById(R.id.item_name);
	TextView mTxtInfo = (TextView) view[position].findViewById(R.id.item_info);
	ImageButton mImgBtnChart = (ImageButton) view[position].findViewById(R.id.chart);
	RelativeLayout mRelaInfo = (RelativeLayout) view[position].findViewById(R.id.item_info_relative_layout);
	LinearLayout mLinearLayout = (LinearLayout) view[position].findViewById(R.id.item_linear_layout);
	mRelaInfo.setVisibility(View.VISIBLE);

	RelativeLayout mLLayoutPaused = (RelativeLayout) view[position].findViewById(R.id.paused_layout);
	ImageButton mImgButtonResume = (ImageButton) view[position].findViewById(R.id.btn_continue);
	ImageButton mImgButtonStop = (ImageButton) view[position].findViewById(R.id.btn_stop_pause);
	final TextView mTxtPausedTimeValue = (TextView) view[position].findViewById(R.id.paused_time_value);
	final TextView mTxtPaused = (TextView) view[position].findViewById(R.id.paused_time);

	mTxtName.setText(Events.getLocalEventTypeName(mContext,	EventType.values()[mVcEventType.get(position)]));
	iImageVi.setImageBitmap(readBitMap(mContext, PublicFunction.getTitleicons(	EventType.values()[mVcEventType.get(position)], mContext)));
	// Colour 0 is fully transparent and clears any background the layout sets.
	mLinearLayout.setBackgroundColor(0);

	ThemeSettings.setTextColor(mTxtName, mBabySkin);

	// Only MOOD, OTHER, MEDICINE, VACCINATION and HYGIENE hide the paused bar up front; the pause
	// branch below can show it again for a paused OTHER event, and the remaining cases keep the
	// layout's own visibility.
	switch (EventType.values()[mVcEventType.get(position)]) {
	case BREASTFEED:
	    break;
	case MOOD:
	case OTHER:
	case MEDICINE:
	case VACCINATION:
	case HYGIENE:
	    mLLayoutPaused.setVisibility(View.INVISIBLE);
	    break;
	case BOTTLE:
	    break;
	case SOLID:
	    break;
	case DIAPER:
	    break;
	case SLEEP:
	    break;
	case HEALTH:
	    break;
	case PUMPINGMILK:
	    break;
	}
	// Baby id 0 means no baby is selected, and 1 is the default when none is stored; the value is
	// final so the click handler can capture it.
	final int nowbabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);

	mImgBtnChart.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if(nowbabyId != 0){
		    Intent intentStatisticalCharts = new Intent(mContext, EventStatisticalCharts.class);
		    // BREASTFEED through HEALTH map to chart indices 0 to 6, TEETH swaps the intent for
		    // the teeth chart, and any other type starts the statistical charts with no
		    // showEventType extra.
		    switch(EventType.values()[mVcEventType.get(position)]){
		    case BREASTFEED:
			    // breast feed
			    intentStatisticalCharts.putExtra("showEventType", 0);
			    break;
			case BOTTLE:
			    // bottle
			    intentStatisticalCharts.putExtra("showEventType", 1);
			    break;
			case SOLID:
			    // solid
			    intentStatisticalCharts.putExtra("showEventType", 2);
			    break;
			case DIAPER:
			    // diaper
			    intentStatisticalCharts.putExtra("showEventType", 3);
			    break;
			case SLEEP:
			    // sleep
			    intentStatisticalCharts.putExtra("showEventType", 4);
			    break;
			case PUMPINGMILK:
			    // pumpingMilk
			    intentStatisticalCharts.putExtra("showEventType", 5);
			    break;
			case HEALTH:
			    // health
			    intentStatisticalCharts.putExtra("showEventType", 6);
			    break;
			case TEETH:
			    intentStatisticalCharts = new Intent(mContext, TeethChartActivity.class);
			    break;
		    }
		    mContext.startActivity(intentStatisticalCharts);
		}else{
				Toast.makeText(mContext, mContext.getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
		}
	    }

	});


	// Detail lines appear only when the application holds status info for this type and a baby is
	// selected; otherwise the final else branch blanks them.
	if (info != null && nowbabyId != 0) {

	    mTxtRecord.setVisibility(View.VISIBLE);
	    mTxtRemind.setVisibility(View.VISIBLE);
	    iReminVi.setVisibility(View.VISIBLE);
	    // put content data to StringBuilder
	    Event lastEvent = info.getLastEvent();
	    // recordContent first builds the last-event line and is then reused for the now line,
	    // while infoContent holds the running event's details.
	    StringBuilder recordContent = new StringBuilder();
	    StringBuilder infoContent = new StringBuilder();
	    // One timestamp serves every elapsed-time figure below except the breast-side totals,
	    // which read the clock again.
	    long timeCurrentSys = System.currentTimeMillis();
	    long intervalTimerTemp;

	    if(lastEvent != null){
		mTxtRecord.setTextColor(mResources.getColor(R.color.item_green));
		recordContent.append(mBabyCarePlus.getFormatTime(lastEvent.getStartTime()));
		// Point-in-time types show only the start. BREASTFEED, SLEEP, PUMPINGMILK, OTHER and any
		// unlisted type show start, '-', end. BOTTLE falls through to the default only when its
		// end time is non-zero.
		switch (lastEvent.getEventType()) {
		case MOOD:
		case MEDICINE:
		case VACCINATION:
		case HYGIENE:
		case SOLID:
		case DIAPER:
		case HEALTH:
		case TEETH:
		    break;
                    // skip end time for a bottle that has not ended
		case BOTTLE:
		    if (lastEvent.getEndTime() == 0) {
			break;
		    }
		default:
		    recordContent.append("-");
		    recordContent.append(mBabyCarePlus
			    .getFormatTime(lastEvent.getEndTime()));
		}

		// Subtype label for every type except BREASTFEED, whose sides are listed further down
		// instead.
		String local = null;

		if (lastEvent.getEventType() != EventType.BREASTFEED) {
		    // Medicine subtypes are first mapped to their display index before the label lookup.
		    if (lastEvent.getEventType() == EventType.MEDICINE) {
			local = Events.getEventSubTypeInfo(lastEvent
				.getEventType(), EventManager
				.getDisplayIndexFromMedicineType(lastEvent
					.getSubType()), mContext);
		    } else
			local = Events.getEventSubTypeInfo(lastEvent
				.getEventType(), lastEvent.getSubType(), mContext);
		}

		if (local != null) {
		    recordContent.append(local);

		    // A label that contains the localized word for other is followed by the free-text
		    // note, if there is one.
		    if (local.contains(mContext.getString(R.string.other)) && lastEvent.getNote() != null)
			recordContent.append(", "+ lastEvent.getNote());

		}

		// These branches exclude one another, so PUMPINGMILK is handled here and the later
		// BREASTFEED-or-PUMPINGMILK branch runs only for BREASTFEED.
		if (lastEvent.getEventType() == EventType.PUMPINGMILK
			|| lastEvent.getEventType() == EventType.BOTTLE) {
		    // The amount is added only when both the stored millilitres and the converted value
		    // are non-zero, so a zero amount adds no text.
		    if ((lastEvent.getAmount() != 0)
			    && (Events.getFeedAmountByUnit(LiquidUnit.ML,
				    LiquidUnit.values()[mUnitType], lastEvent
					    .getAmount()) != 0)) {
			recordContent.append(", "
				+ PublicFunction
					.formatDecimaltoPercent(
							Events
									.getFeedAmountByUnit(
											LiquidUnit.ML,
											LiquidUnit
													.values()[mUnitType],
											lastEvent.getAmount()),
							"##0.00"));
			recordContent.append(Events.getFeedUnit(mContext,
				mUnitType));
		    }
		} else if (lastEvent.getEventType() == EventType.SLEEP
			|| lastEvent.getEventType() == EventType.OTHER) {
		    // The stored duration is in milliseconds and is converted to seconds before
		    // formatting.
		    recordContent
			    .append(": "
				    + PublicFunction
					    .getBtnDurationTxtDayHourMin(
							    TimeFormatter
								    .longMiliSecond2Second(lastEvent
									    .getDuration()),
							    mContext));
		} else if (lastEvent.getEventType() == EventType.SOLID) {
		    // Same rule as liquids, with grams converted to the chosen solid unit.
		    if ((lastEvent.getAmount() != 0)
			    && (Events.getSolidAmountByUnit(SolidUnit.G,
				    SolidUnit.values()[mSolidUnitType],
				    lastEvent.getAmount()) != 0)) {
			recordContent.append(", "
				+ PublicFunction.formatDecimaltoPercent(
						Events.getSolidAmountByUnit(
								SolidUnit.G,
								SolidUnit.values()[mSolidUnitType],
								lastEvent.getAmount()), "##0.00"));
			recordContent.append(Events.getSolidUnit(mContext,
				mSolidUnitType));
		    }
		} else if (lastEvent.getEventType() == EventType.MEDICINE) {
		    // Medicine amounts are not converted; the dose unit comes from the event's own unit
		    // field.
		    if (lastEvent.getAmount() != 0) {
			recordContent.append(", " + lastEvent.getAmount()
				+ Events.getDoseUnit(mContext, lastEvent
					.getUnit()));
		    }
		} else if (lastEvent.getEventType() == EventType.HEALTH) {
		    // The temperature is shown only when the converted reading is above zero, and it uses
		    // pattern ##00.0 instead of the two-decimal pattern used for amounts.
		    if ((lastEvent.getAmount() != 0)
			    && (Events.getTemperatureByUnit(
				    TemperatureUnit.CELSIUS,
				    TemperatureUnit.values()[mTemperatureType],
				    lastEvent.getAmount()) > 0)) {
			recordContent.append(", "
				+ PublicFunction.formatDecimaltoPercent(
						Events.getTemperatureByUnit(
								TemperatureUnit.CELSIUS,
								TemperatureUnit.values()[mTemperatureType],
								lastEvent.getAmount()),
						"##00.0"));
			recordContent.append(Events.getTemperatureUnit(
				mContext, mTemperatureType));
		    }
		} else if (lastEvent.getEventType() == EventType.BREASTFEED
			|| lastEvent.getEventType() == EventType.PUMPINGMILK) {
		    // is breastfeed
		    switch (lastEvent.getSubType()) {
			// left
		    case 1:
			// Duration1 holds the left-side time and Duration2 the right-side time, both in
			// milliseconds.
			String strDayHourMim = PublicFunction.getBtnDurationTxtDayHourMin(
				    TimeFormatter.longMiliSecond2Second(lastEvent.getDuration1()), mContext);
			recordContent.append(", " + mContext.getString(R.string.left_abbr) + " " + strDayHourMim);
			break;
			// right
		    case 2:
			recordContent.append(", "
				+ mContext.getString(R.string.right_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration2()),
							mContext));
			break;
			// left->right
		    case 3:
			recordContent.append(", "
				+ mContext.getString(R.string.left_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration1()),
							mContext)
				+ ","
				+ mContext.getString(R.string.right_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration2()),
							mContext));
			break;
			// right->left
		    case 4:
			recordContent.append(", "
				+ mContext.getString(R.string.right_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration2()),
							mContext)
				+ ","
				+ mContext.getString(R.string.left_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration1()),
							mContext));
			break;
			// right&left
		    case 5:
			recordContent.append(", "
				+ mContext.getString(R.string.left_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration1()),
							mContext)
				+ "&"
				+ mContext.getString(R.string.right_abbr)
				+ " "
				+ PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(lastEvent
											.getDuration2()),
							mContext));
			break;
		    default:
		    }
		    // Selected state lets the record text scroll as a marquee when its layout is set to
		    // ellipsize that way.
		    mTxtRecord.setSelected(true);
		}
	    }
	    // on setText
	    mTxtRecord.setText(recordContent);

	    Event nowEvent = info.getNowEvent();

	    // The builder is emptied here and then collects the now line.
	    recordContent.setLength(0);
	    // With nothing running, the now line says how long ago the last event was, measured from
	    // its start or its end depending on the type.
	    if(nowEvent == null){
		mTxtNow.setTextColor(mResources.getColor(R.color.item_gray));

		if(lastEvent != null){
		// Both calculate preferences default to 1, which measures from the end of the last event.
		SharedPreferences methodsSaveData = mContext.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		switch (lastEvent.getEventType()) {
		case BREASTFEED:
		    int type = 0;
		    type = methodsSaveData
			    .getInt(
				    Preferences.FEED_CALCULATE_METHOD,
				    1);
		    setCalculateMethod(lastEvent, recordContent, timeCurrentSys,
			    type);
		    break;
		// A bottle with an end time counts from that end; one that ended 30 minutes ago gives
		// 1,800,000 ms, which becomes 1800 s before formatting and 'ago'.
		case BOTTLE:
		    if (lastEvent.getEndTime() != 0) {
			intervalTimerTemp = timeCurrentSys
				- lastEvent.getEndTime();
			recordContent
				.append(PublicFunction
					.getBtnDurationTxtDayHourMin(
							TimeFormatter
									.longMiliSecond2Second(intervalTimerTemp),
							mContext)
					+ " "
					+ mContext
						.getString(R.string.ago));
			break;
		    }
		    // no end time yet: count from the start time
		    intervalTimerTemp = timeCurrentSys
			    - lastEvent.getStartTime();
		    recordContent.append(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter
			    .longMiliSecond2Second(intervalTimerTemp),
			    mContext)
			    + " " + mContext.getString(R.string.ago));
		    break;
		// Sleep always counts from its end time.
		case SLEEP:
		    intervalTimerTemp = timeCurrentSys
			    - lastEvent.getEndTime();
		    recordContent
			    .append(PublicFunction
				    .getBtnDurationTxtDayHourMin(
						    TimeFormatter
							    .longMiliSecond2Second(intervalTimerTemp),
						    mContext)
				    + " "
				    + mContext
					    .getString(R.string.ago));
		    break;
		case PUMPINGMILK:
		    type = 0;
		    type = methodsSaveData
			    .getInt(
				    Preferences.PUMPING_MILK_CALCULATE,
				    1);
		    setCalculateMethod(lastEvent, recordContent, timeCurrentSys,
			    type);
		    break;
		default:
		    // Every other type counts from its start time.
		    intervalTimerTemp = timeCurrentSys
			    - lastEvent.getStartTime();
		    recordContent.append(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter
			    .longMiliSecond2Second(intervalTimerTemp),
			    mContext)
			    + " " + mContext.getString(R.string.ago));
		}
		}else{
		    // A baby with no events of this type gets a prompt to add one.
		    recordContent.append(mContext.getString(R.string.click_to_add_event));
		}
	    }else{
		/*********************
		 * An event is running
		 *********************/

		EventStatus eventStatus = nowEvent.getEventStatus();
		nowEvent.getEventID();
		// The event's own baby id is captured for the handlers below.
		final int babyID = nowEvent.getBabyID();

		// OTHER uses its own stop button; every other type uses the one on the pause bar.
		if (nowEvent.getEventType() == EventType.OTHER) {
		    mImgButtonOtherStop.setVisibility(View.VISIBLE);
		} else {
		    mImgButtonStop.setVisibility(View.VISIBLE);
		}
		// These stop handlers serve a running event; for a paused event they are replaced below by
		// handlers that also reset the paused bar.
		mImgButtonStop.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
			Toast.makeText(mContext, mContext.getString(R.string.pause_to_finish), Toast.LENGTH_LONG).show();
			// Finish first, then clear and reload the application's infos, then notify; notifying
			// before the reload would redraw with the old status.
			mDataCenter.finishEvent(babyID,nowEvent);
			mBabyCarePlus.clear();
			mBabyCarePlus.loadEventInfos();
			notifyDataSetChanged();
		    }

		});
		mImgButtonOtherStop.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
			Toast.makeText(mContext, mContext.getString(R.string.pause_to_finish), Toast.LENGTH_LONG).show();
			mDataCenter.finishEvent(babyID, nowEvent);
			mBabyCarePlus.clear();
			mBabyCarePlus.loadEventInfos();
			notifyDataSetChanged();
		    }

		});

		if (eventStatus == EventStatus.HAPPENDING_PAUSE) {

		    // A paused OTHER event uses its separate button pair and hides the chart button, while
		    // other types show the resume and stop buttons on the pause bar.
		    if (EventType.values()[mVcEventType.get(position)] == EventType.OTHER) {
			mImgButtonOtherResume.setVisibility(View.VISIBLE);
			mImgButtonOtherStop.setVisibility(View.VISIBLE);
			mLLayoutPaused.setVisibility(View.VISIBLE);
			mImgButtonResume.setVisibility(View.INVISIBLE);
			mImgButtonStop.setVisibility(View.INVISIBLE);
			mImgBtnChart.setVisibility(View.GONE);
			mTxtPausedTimeValue.setVisibility(View.VISIBLE);
			mTxtPaused.setVisibility(View.VISIBLE);
		    } else {
			mImgButtonResume.setVisibility(View.VISIBLE);
			mImgButtonStop.setVisibility(View.VISIBLE);
			mTxtPausedTimeValue.setVisibility(View.VISIBLE);
			mTxtPaused.setVisibility(View.VISIBLE);
		    }
		    mLLayoutPaused.setBackgroundColor(mContext.getResources().getColor(R.color.pause_gray));
		    // Resume continues the paused event through DataCenter and refreshes the same way as
		    // stop.
		    mImgButtonOtherResume.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
				Toast.makeText(mContext, mContext.getString(R.string.pause_to_running), Toast.LENGTH_LONG).show();
				mDataCenter.continuePauseEvent(babyID, nowEvent);
				mBabyCarePlus.clear();
				mBabyCarePlus.loadEventInfos();
				// These visibility changes touch only this row instance; notifyDataSetChanged
				// below leads getView to inflate new rows anyway.
				mImgButtonOtherResume
					.setVisibility(View.INVISIBLE);
				mImgButtonOtherStop
					.setVisibility(View.VISIBLE);
				mTxtPausedTimeValue.setVisibility(View.INVISIBLE);
				mTxtPaused.setVisibility(View.INVISIBLE);
				mLLayoutPaused
					.setBackgroundColor(0);
				notifyDataSetChanged();
			    }

			});
		    mImgButtonOtherStop.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
				Toast.makeText(mContext, mContext.getString(R.string.pause_to_finish), Toast.LENGTH_LONG).show();
				mDataCenter.finishEvent(babyID, nowEvent);
				mBabyCarePlus.clear();
				mBabyCarePlus.loadEventInfos();
				mImgButtonOtherResume.setVisibility(View.INVISIBLE);
				mImgButtonOtherStop.setVisibility(View.INVISIBLE);
				mLLayoutPaused.setVisibility(View.GONE);
				mLLayoutPaused.setBackgroundColor(0);
				notifyDataSetChanged();
			    }

			});
		    mImgButtonResume.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
				Toast.makeText(mContext, mContext.getString(R.string.pause_to_running), Toast.LENGTH_LONG).show();
				mDataCenter.continuePauseEvent(babyID,nowEvent);
				mBabyCarePlus.clear();
				mBabyCarePlus.loadEventInfos();
				mImgButtonResume.setVisibility(View.INVISIBLE);
				mImgButtonStop.setVisibility(View.INVISIBLE);
				mTxtPausedTimeValue.setVisibility(View.INVISIBLE);
				mTxtPaused.setVisibility(View.INVISIBLE);
				mLLayoutPaused.setBackgroundColor(0);
				notifyDataSetChanged();
			    }

			});
		    mImgButtonStop.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
				Toast.makeText(mContext, mContext.getString(R.string.pause_to_finish), Toast.LENGTH_LONG).show();
				mDataCenter.finishEvent(babyID,nowEvent);
				mBabyCarePlus.clear();
				mBabyCarePlus.loadEventInfos();
				mImgButtonResume.setVisibility(View.INVISIBLE);
				mImgButtonStop.setVisibility(View.INVISIBLE);
				mTxtPausedTimeValue.setVisibility(View.INVISIBLE);
				mTxtPaused.setVisibility(View.INVISIBLE);
				mLLayoutPaused.setBackgroundColor(0);
				notifyDataSetChanged();
			    }

			});

		}

		mTxtNow.setTextColor(mResources.getColor(R.color.item_yellow));
		mTxtInfo.setTextColor(mResources.getColor(R.color.green));

		// The running line shows the total elapsed time since the start, and the info line shows
		// the start time.
		long eventTimerTemp = nowEvent.getStartTime();

		intervalTimerTemp = timeCurrentSys - nowEvent.getStartTime();
		recordContent
			.append(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter
				.longMiliSecond2Second(intervalTimerTemp), mContext));
			infoContent.append(mContext.getString(R.string.from) + " ");
			infoContent.append(mBabyCarePlus.getFormatTime(eventTimerTemp));
			// Paused time is the wall time since start minus the stored duration; an event started
			// 3,600,000 ms ago with a duration of 2,700,000 ms shows 900 s.
			mTxtPausedTimeValue.setText(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(
			(intervalTimerTemp - nowEvent.getDuration())),mContext));

			// Subtype label for running events other than BREASTFEED, with the note added after an
			// other label.
			if(nowEvent.getEventType() != EventType.BREASTFEED){

			    String time = null;
			    time = Events
					.getEventSubTypeInfo(
							nowEvent
									.getEventType(),
							nowEvent
									.getSubType(),
							mContext);

			    if (time
					.contains(mContext
						.getString(R.string.other))) {
				    infoContent
					    .append(time);
				    // The note text is built first but appended only when the note is non-null.
				    String note = ", " + nowEvent.getNote();
				    if (nowEvent.getNote() != null) {
					
					    infoContent
						    .append(note);
					
				    }
			    } else {
				if (time != null) {
				    infoContent.append(time);
				}
			    }
			}

				// As with the last event, PUMPINGMILK stops at this first branch.
				if (nowEvent.getEventType() == EventType.BOTTLE
						|| nowEvent.getEventType() == EventType.PUMPINGMILK) {
				    // For a running event the amount is shown whenever the stored value is
				    // non-zero, with a space before the unit.
				    if (nowEvent.getAmount() != 0) {
					infoContent
						.append(", "
						+ PublicFunction
							.formatDecimaltoPercent(
								Events
									.getFeedAmountByUnit(
										LiquidUnit.ML,
										LiquidUnit
											.values()[mUnitType],
										nowEvent
											.getAmount()),
								"##0.00"));

					infoContent.append(" "
					+ Events.getFeedUnit(mContext,
							mUnitType));

				    }
				} else if (nowEvent.getEventType() == EventType.BREASTFEED
					|| nowEvent.getEventType() == EventType.PUMPINGMILK) {
				    // totalTime
				    long leftDurationTime = nowEvent.getDuration1();
				    long rightDurationTime = nowEvent.getDuration2();
				    long now = System.currentTimeMillis();
				    long updateTime = nowEvent.getUpdateTime();
				    BreastOrPumpingStatus leftStatus = nowEvent.getStatus1();
				    BreastOrPumpingStatus rightStatus = nowEvent.getStatus2();
				    if (leftStatus == BreastOrPumpingStatus.ONGOING) {
					leftDurationTime += now - updateTime;
				    } else {
					if (rightStatus == BreastOrPumpingStatus.ONGOING) {
					    rightDurationTime += now - updateTime;
					}
				    }
				    // is breastfeed
				    String strDayHourMim;
				    switch (nowEvent.getSubType()) {
				    case 1:
					strDayHourMim = PublicFunction.getBtnDurationTxtDayHourMin(
						    TimeFormatter.longMiliSecond2Second(leftDurationTime),mContext);
					infoContent.append(", "
						+ mContext.getString(R.string.left_abbr)+" " + strDayHourMim);
					break;
				    case 2:
					strDayHourMim = PublicFunction
						.getBtnDurationTxtDayHourMin(
								TimeFormatter
										.longMiliSecond2Second(rightDurationTime),mContext);
					infoContent.append(", "
						+ mContext.getString(R.string.right_abbr)
						+ " " + strDayHourMim);
					break;
				    case 3:
					String left = PublicFunction
						.getBtnDurationTxtDayHourMin(
								TimeFormatter
										.longMiliSecond2Second(leftDurationTime),mContext);
					String right = PublicFunction
						.getBtnDurationTxtDayHourMin(
								TimeFormatter
										.longMiliSecond2Second(rightDurationTime),mContext);
					infoContent.append(", "
						+ mContext.getString(R.string.left_abbr)
						+ " "
						+ left
						+ ", "
						+ mContext.getString(R.string.right_abbr)
						+ " " + right);
					break;
				    // Right comes first here: left_right holds the right-side time and right_left
				    // the left-side time.
				    case 4:

					String left_right = PublicFunction
						.getBtnDurationTxtDayHourMin(
								TimeFormatter
										.longMiliSecond2Second(rightDurationTime),mContext);
					String right_left = PublicFunction
						.getBtnDurationTxtDayHourMin(
								TimeFormatter
										.longMiliSecond2Second(leftDurationTime),mContext);
					infoContent.append(", "
						+ mContext.getString(R.string.right_abbr)
						+ " "
						+ left_right
						+ ", "
						+ mContext.getString(R.string.left_abbr)
						+ " " + right_left);
					break;
				    // A running both-sides event lists right before left, which is the reverse of
				    // the last-event line.
				    case 5:
					strDayHourMim = PublicFunction.getBtnDurationTxtDayHourMin(
						    TimeFormatter.longMiliSecond2Second(rightDurationTime),mContext);
					infoContent.append(", "
						+ mContext.getString(R.string.right_abbr) + " " + strDayHourMim
						+ "&" + mContext.getString(R.string.left_abbr)
						+ " "
						+ PublicFunction
							.getBtnDurationTxtDayHourMin(
									TimeFormatter
											.longMiliSecond2Second(leftDurationTime),mContext));
					break;
				    default:
				    }
				} else if (nowEvent.getEventType() == EventType.SOLID) {
				    // Solid amounts are shown whenever the stored grams are non-zero, converted to
				    // the chosen unit.
				    if (nowEvent.getAmount() != 0) {
					infoContent
						.append(", "
						+ PublicFunction
							.formatDecimaltoPercent(
								Events
									.getSolidAmountByUnit(
										SolidUnit.G,
										SolidUnit
											.values()[mSolidUnitType],
										nowEvent
											.getAmount()),
								"##0.00"));
					infoContent.append(" "+ Events.getSolidUnit(mContext,
						mSolidUnitType));
				    }
				}
	    }
				
			// Both lines are set whether or not an event is running; infoContent stays empty when
			// nothing is.
			mTxtNow.setText(recordContent);
			mTxtInfo.setText(infoContent);
			mTxtInfo.setSelected(true);
			
			Reminder reminder = info.getReminder();
			
			
			String timeformat;
			// The reminder line starts as green 00:00 and stays that way when the type has no
			// reminder.
			mTxtRemind.setTextColor(mResources.getColor(R.color.item_green));
			mTxtRemind.setText("00:00");
			if (reminder != null) {
			    if (reminder.isActive()) {
				
				iReminVi.setImageResource(R.drawable.ic_reminder);
				
				// Mode 0 is MODE_PRIVATE, so this opens the same preference file as mSaveData.
				SharedPreferences saveData = mContext
				.getSharedPreferences(
						BabyCarePlus.PREFS_NAME,
						0);
				timeformat = "";
				// The predicted alarm time is turned into a clock string, in 24-hour form unless
				// is24HoursFormat is stored as false.
				timeformat += TimeFormatter.convertMiliSecondsToDDHHMM(
					reminder.getPredictEndTime(), saveData
						.getBoolean(
								"is24HoursFormat",
								true));
				mTxtRemind.setText(PublicFunction
				    .getBtnDurationTxtDayHourMin(
						    reminder.getTime() ,mContext)
				    + ", "
				    + mContext.getString(R.string.alarm_at)
				    + " "
				    + timeformat);
				
			    } else {
				
				// An inactive reminder shows the off icon and a grey interval with no alarm time.
				iReminVi.setImageResource(R.drawable.ic_reminder_off);
				
				mTxtRemind.setTextColor(mResources.getColor(R.color.item_gray));
				
				mTxtRemind.setText(PublicFunction
						.getBtnDurationTxtDayHourMin(
								reminder.getTime(),mContext));
			    }
			}

	} else {
	    // Reached when no baby is selected or the type has no status info; the now line prompts
	    // for a first event only in the no-baby case.
	    mTxtRecord.setText("");
	    mTxtRemind.setText("");
	    if(nowbabyId == 0){
		mTxtNow.setText(mContext.getString(R.string.click_to_add_event));
		mTxtNow.setTextColor(mResources.getColor(R.color.item_gray));
	    }else{
		mTxtNow.setText("");
	    }
	}
	// keep the value of view
	return view[position];

    }

    /**
     * Appends how long ago the last event happened: type 0 measures from its start, and any other
     * value from its end. For a feed from 8:00 to 8:20 read at 9:00, type 0 gives 3600 s and type
     * 1 gives 2400 s before formatting, each followed by 'ago'.
     */
    public void setCalculateMethod(Event lastEvent, StringBuilder recordContent,
	    long timeCurrentSys, int type) {
	if (type == 0) {
	    recordContent.append(PublicFunction.getBtnDurationTxtDayHourMin(
		    TimeFormatter.longMiliSecond2Second(timeCurrentSys
			    - lastEvent.getStartTime()),mContext)
		    + " " + mContext.getString(R.string.ago));
	} else {
	    recordContent.append(PublicFunction.getBtnDurationTxtDayHourMin(
		    TimeFormatter.longMiliSecond2Second(timeCurrentSys
			    - lastEvent.getEndTime()),mContext)
		    + " " + mContext.getString(R.string.ago));
	}
    }


    /**
     * Equals the size of mVcEventType as built in the constructor.
     */
    public int getCount() {
	// return the item count
	return mListSize;
    }

}
