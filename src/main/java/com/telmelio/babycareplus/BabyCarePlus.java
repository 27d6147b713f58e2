/*
 * Application object that owns the app-wide DataCenter, an in-memory cache of the latest status
 * per event type, and the alarm notification channel. onCreate must finish before the other
 * methods are used: it sets up the AWS mobile client, creates and opens the DataCenter, loads the
 * private preferences, and on Android 8.0 and later registers the channel. loadEventInfos or
 * loadEventInfosByBabyId fill the cache and unregister alarms of active reminders that have
 * already passed; getEventStatusInfo and getDiaryInfo read the cache, and clear empties it.
 * judgeShouldInsertReminderWhichLost adds default reminders for the current baby when the stored
 * reminder count differs from the display list.
 */
package com.telmelio.babycareplus;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.amazonaws.mobile.AWSMobileClient;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EventStatusInfo;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.MyAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class BabyCarePlus extends MultiDexApplication {
	/**
	 * Starts false on every process start and is kept only in memory.
	 */
	private boolean IS_TIMER_TRIGGERING = false;
	public static final String CHANNEL_ID = "Baby Care Plus";

	public final static int EVENT_TYPE_ENDABLE_OR_DISABLE_COUNT = 15;

	/**
	 * 常量：减序查询字串
	 */
	public static final String DESC = " desc ";
	/**
	 * 常量：增序查询字串
	 */
	public static final String ASC = " asc ";

	/**
	 * Constant:BABY ID
	 */
	public static String BABY_ID = "babyid";
	public static String BIRTHDATE = "birthdate";

	/**
	 * Constant:NOTE ID
	 */
	public static String NOTE_ID = "noteid";
	
	/**
	 * Constant:REMINDER ID
	 */
	public static String REMINDER_ID = "reminderid";
	
	/**
	 * Constant:Note Update
	 */
	public static String NOTE_UPDATE = "noteupdate";
	
	
	/**
	 * Constant:Is Update
	 */
	public static String IS_UPDATE = "isupdate";
	
	/**
	 * Constant:REMINDER TYPE
	 */
	public static String REMINDER_TYPE = "remindertype";
	
	/**
	 * Constant:EventIndexInCalendar
	 */
	public static String EVENTINDER = "showEventIndexInCalendar";
	
	/**
	 * Constant:is from calendar
	 */
	public static String IS_FROM_CALENDAR = "is_from_calendar";
	
	
	/**
	 * Constant:is from MainActivity back button
	 */
	public static String IS_FROM_MAIN_ACTIVITY = "is_from_main_activity";

	/**
	 * Constant:is hide change baby spinner
	 */
	public static String IS_HIDE_CHANGE_BABY_SPINNER = "is_hide_change_baby_spinner";


	/**
	 * SharedPreference file name
	 */
	public static String PREFS_NAME = "com.telmelio.babycareplus";

	/**
	 * Secret SharedPreference file name
	 */
	public static String SECRET_PREFS_NAME = "com.telmelio.babycareplus_secret";

	private static final String TAG = String.valueOf(R.string.TAG);

	/**
	 * Intent extra key for a changed baby
	 */
	public static final String IS_CHANGED_BABY = "is_changed_baby";

	/**
	 * There are 17 names, and each one's position matches the event type codes used in
	 * insertNeededReminder: index 12 is MoodActivity and 0xC is the mood reminder. Indices 3, 10,
	 * 11 and 14 have no reminder type.
	 */
	public static String[] EventName = { "SolidActivity", "SleepActivity", "DiaperActivity", "NoteEdit",
		"BottleActivity", "BreastActivity", "MedicineActivity", "OtherActivity",
		"VaccinationActivity", "PumpingMilkActivity", 
		"AddPhoto", "AddRecorder","MoodActivity","HealthActivity",
		"BabyGrowUpEdit","HygieneActivity","TeethActivity"};

	/**
	 * the  id for the google account 
	 */    
	public static String GOOGLE_ACCOUNT;


	public static String IS_SELECT_EVENT = "is_select_event";
	public static String IS_FIRST_SELECTED = "is_first_selected";

	/**
	 * Default per-baby display list of 13 comma-separated entries. The number before the first #
	 * in each entry is one of the 13 codes in insertNeededReminder, and
	 * judgeShouldInsertReminderWhichLost compares against this entry count.
	 */
	public static String EVENT_DISPLAY_INFO = "12#1##2,0#1##2,4#1##2,5#1##2,1#1##2,2#1##2,9#1##2,13#1##1,6#1##1,8#1##1,"
			+ "7#1##2,15#1##1,16#1##1";

	/**
	 * Capacity 8 with load factor 0.8 gives a Hashtable threshold of 6 (8 × 0.8 = 6.4, truncated),
	 * so caching a seventh event type makes the table rehash.
	 */
	private static int INITIAL_CAPATITY = 8;

	/**
	 * 缓存加載因子 0.8
	 */
	private static float LOAORD_FACT = 0.8f;

	private DataCenter dataCenter;

	/**
	 * Entries are replaced one type at a time and removed only by clear, so after a baby switch
	 * the old baby's entries remain until they are overwritten or cleared.
	 */
	private Hashtable<EventType, EventStatusInfo> stateTable;

	private SharedPreferences sharedPreferences;

	public static boolean ENABLE_DEBUG = true;

	public static boolean isMainBackClick=true;

	@Override
	public void onCreate() {
		final String LOG_TAG = "Application";
		Log.d(LOG_TAG, "Application.onCreate - Initializing application...");

		super.onCreate();

		initializeApplication();

		Log.d(LOG_TAG, "Application.onCreate - Application initialized OK");

		// The DataCenter is opened here and closed only in onTerminate; the reminder and event
		// methods below all use it and sharedPreferences, so none may run before onCreate.
		dataCenter = new DataCenter(this);
		stateTable = new Hashtable<EventType, EventStatusInfo>(
				INITIAL_CAPATITY, LOAORD_FACT);

		dataCenter.openDataBase();
		sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // NotificationChannel exists only from API 26, hence the version check. Re-creating a
        // channel with an existing id on later starts does not reset the sound or importance a
        // user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //創建NotificationChannel
            String channelName = getString(R.string.app_name);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM)
					.build();
            // High importance with the alarm ringtone and USAGE_ALARM attributes, so notifications
            // posted on CHANNEL_ID sound like alarms and also vibrate.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), audioAttributes);
            channel.enableVibration(true);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

        }
	}

	private void initializeApplication()
	{
		Context context = getApplicationContext();
		AWSMobileClient.initializeMobileClientIfNecessary(context);
	}

	/**
	 * Android calls onTerminate only in emulated processes and not when a device kills the app, so
	 * this close may never run.
	 */
	@Override
	public void onTerminate() {
		if (dataCenter != null) {
			dataCenter.closeDataBase();
		}
		super.onTerminate();
	}

	/**
	 * Compares the 13 entries of EVENT_DISPLAY_INFO with the number of reminder rows for the
	 * current baby. Equal counts return false; any other count, higher or lower, runs
	 * insertNeededReminder and returns its result.
	 */
	public boolean judgeShouldInsertReminderWhichLost() {
		String[] eventDisplayInfo  = BabyCarePlus.EVENT_DISPLAY_INFO.split(",");
		int reminderTypeCount = getReminderTypeCount();
		if(eventDisplayInfo.length == reminderTypeCount ){
			return false;
		}else{
			return insertNeededReminder();
		}
	}

	/*
	 * Inserts a default reminder for every event type the current baby has none for.
	 */
	private Boolean insertNeededReminder() {
		// The result stays false only when the DataCenter returns a null cursor; once a cursor
		// exists it is true, even if no reminder was missing.
		boolean isSuccess = false;
		int babyId = sharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);//default=>babyId=1
		Cursor eventCursor = dataCenter.getAllReminderTypeInfo(babyId) ;
		Context self = this;
		try {
			if(eventCursor!=null)
			{
				// Starts with all 13 reminder type codes, and each code found in the cursor is
				// removed, so the codes left over are the missing ones. For example, rows for 0
				// and 1 leave 11 codes to insert.
				List<Integer> list1 = new ArrayList<Integer>();
				list1.add(0x0);
				list1.add(0x1);
				list1.add(0x2);
				list1.add(0x4);
				list1.add(0x5);
				list1.add(0x6);
				list1.add(0x7);
				list1.add(0x8);
				list1.add(0x9);
				list1.add(0xC);
				list1.add(0xD);				
				list1.add(0xF);	
				list1.add(0x10);	
				while(eventCursor.moveToNext())
				{
					// Column 2 holds the reminder's event type; it is narrowed to a byte and then
					// widened to int so it can equal an Integer in the list.
					byte eventType = (byte) eventCursor.getShort(2) ;
					try{
						for (int j = 0; j < list1.size(); j++) {
							if (list1.get(j).equals((int)eventType)) {
								list1.remove(j);
							}
						}
					}catch(Exception e){
						com.telmelio.util.Log.v(e+"111111111111");
					}

				}
				int m = list1.size();
				if(m!=0){				
					for (int k = 0; k < m; k++) {
						addNewReminderInDataBase(list1.get(k),self,babyId);		
					}
				}
				isSuccess = true;
			} 
		} finally {
			if (eventCursor != null) {
				eventCursor.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Stores one default reminder. Its text is the category name, a space and the word for
	 * reminder; a code without a case keeps an empty text but is still inserted.
	 */
	private void addNewReminderInDataBase(int eventType,Context context,int nBabyId) {

		String reminderContext = "";

		switch (eventType) {
		case 0x0:
			reminderContext = context.getString(R.string.solid_category)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x1:
			reminderContext = context.getString(R.string.sleep)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x2:
			reminderContext = context.getString(R.string.diaper)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x4:
			reminderContext = context.getString(R.string.bottle)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x5:
			reminderContext = context.getString(R.string.breast)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x6:
			reminderContext = context.getString(R.string.medicine)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x7:
			reminderContext = context.getString(R.string.other)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x8:
			reminderContext = context.getString(R.string.vaccination)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0x9:
			reminderContext = context.getString(R.string.pumping_milk)+" "
			+ context.getString(R.string.reminder);
			break;

		case 0xC:
			reminderContext = context.getString(R.string.mood)+" "
			+ context.getString(R.string.reminder);
			break;
		case 0xD:
			reminderContext = context.getString(R.string.health)+" "
			+ context.getString(R.string.reminder);
			break;

		case 0xF:
			reminderContext = context.getString(R.string.hygiene)+" "
			+ context.getString(R.string.reminder);
			break;

		case 0x10:
			reminderContext = context.getString(R.string.teeth)+" "
			+ context.getString(R.string.reminder);
			break;

		default:
			break;
		}



		
		//get ringtone info
		Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);
		// Type 1 with the system default notification ringtone when the device has one, otherwise
		// type 0 with a null uri. These values are only fallbacks for the ones saved in
		// preferences.
		byte ringTontType = 0;
		String string_Uri = null;
		if (ringtoneUri != null) {
			ringTontType = 1;
			string_Uri = ringtoneUri.toString();
		}

		// A saved ringtone_uri or ringtone_type takes priority over the system default. Vibration
		// comes from viberate_staus and stays off if that value was never saved.
		String defaultRingtoneUri = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).
		getString("ringtone_uri", string_Uri);
		// the ringTontType
		byte choseRingTonyType = (byte)context.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).getInt("ringtone_type", ringTontType);
		boolean defaultVibrate = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).
		getBoolean("viberate_staus", false);
		
		// Reminder id 0, the baby id, the text, 2 * 60 * 60 = 7200, the ringtone choice, the event
		// type narrowed to a byte, and the device's current time zone id.
		Reminder reminderInfo = new Reminder(
				0, nBabyId, reminderContext, 
				2 * 60*60, defaultVibrate, 
				false,choseRingTonyType,
				defaultRingtoneUri, (byte)eventType, 
				0 , TimeZone.getDefault().getID());
		dataCenter.insertReminderInfo(reminderInfo) ;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// This only logs and frees nothing; the message is written only while the static
		// ENABLE_DEBUG is true.
		if(ENABLE_DEBUG){
			com.telmelio.util.Log.w("Low Memory!");
		}
	}

	public void closeHadPassedReminder(){
		dataCenter.closeHadPassedReminder();
	}

	// TODO: is this class thread safe?
	public EventStatusInfo getEventStatusInfo(EventType eventType) {
		// Returns null when no status for that type has been cached, for example before any load
		// or after clear.
		return stateTable.get(eventType);
	}

	/**
	 * Counts reminder rows for the current baby (id 1 when none is saved). A null cursor counts as
	 * 0, which never equals 13, so it triggers the top-up.
	 */
	private int getReminderTypeCount() {
		int count = 0;
		int babyId = sharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
		Cursor eventinfo = dataCenter.getAllReminderTypeInfo(babyId);
		try {
			if (eventinfo != null) {
				count = eventinfo.getCount();
			}
		} finally {
			if (eventinfo != null)
				eventinfo.close();
		}

		return count;
	}

	// TODO: is this class thread safe?
	public void putEventStatusInfo(EventStatusInfo eventStatusInfo) {
		// Each status is filed under its own type; a type without a case here is not cached and no
		// error is raised.
		switch (eventStatusInfo.getEventType()) {
		case SLEEP:
			stateTable.put(EventType.SLEEP, eventStatusInfo);
			break;
		case DIAPER:
			stateTable.put(EventType.DIAPER, eventStatusInfo);
			break;
		case OTHER:
			stateTable.put(EventType.OTHER, eventStatusInfo);
			break;

		case MEDICINE:
			stateTable.put(EventType.MEDICINE, eventStatusInfo);
			break;

		case VACCINATION:
			stateTable.put(EventType.VACCINATION, eventStatusInfo);
			break;

		case DIARY:
			stateTable.put(EventType.DIARY, eventStatusInfo);
			break;

		case PUMPINGMILK:
			stateTable.put(EventType.PUMPINGMILK, eventStatusInfo);
			break;

		case MOOD:
			stateTable.put(EventType.MOOD, eventStatusInfo);
			break;

		case HEALTH:
			stateTable.put(EventType.HEALTH, eventStatusInfo);
			break;

		case SOLID:
			stateTable.put(EventType.SOLID, eventStatusInfo);
			break;
		case BOTTLE:
			stateTable.put(EventType.BOTTLE, eventStatusInfo);
			break;
		case BREASTFEED:
			stateTable.put(EventType.BREASTFEED, eventStatusInfo);
			break;
			
		case HYGIENE:
			stateTable.put(EventType.HYGIENE, eventStatusInfo);
			break;
		case TEETH:
			stateTable.put(EventType.TEETH, eventStatusInfo);
			break;
		}
	}

	/**
	 * Returns null until a DIARY status has been loaded.
	 */
	public EventStatusInfo getDiaryInfo() {
		return stateTable.get(EventType.DIARY);
	}

	/**
	 * 將一個時間(單位爲毫秒)轉換爲24小時的格式"HH:mm"或以12小時的格式"hh:mm a"
	 * 
	 * @param timeInMillis
	 *            要轉換的時間
	 * @return HH:mm或hh:mm a時間格式
	 */
	@SuppressLint("SimpleDateFormat")
	public String getFormatTime(long timeInMillis) {
		Date date = new Date(timeInMillis);
		// The 24-hour format is the default when is24HoursFormat was never saved. 13:05 appears as
		// 13:05, or as 01:05 PM with the 12-hour pattern, using the default time zone and locale.
		if (sharedPreferences.getBoolean("is24HoursFormat", true)) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else
			return new SimpleDateFormat("hh:mm a").format(date);
	}

	public void clear() {
		stateTable.clear();

	}

	// TODO: consider using AsyncTask
	@SuppressLint("LongLogTag")
	public void loadEventInfos() {
		Log.w(TAG, "BabyCare.loadEventInfos()->start");
		loadEventInfosByBabyId(sharedPreferences.getInt(BabyCarePlus.BABY_ID,1));
	}
	/**
	 * Loads the latest event info for the given baby.
	 * @param babyId
	 */
	public void loadEventInfosByBabyId(int babyId) {
		// The display list is saved per baby under the id followed by all_event_type_display, for
		// example 3all_event_type_display for baby 3, and falls back to EVENT_DISPLAY_INFO.
		String eventDisplayInfo = sharedPreferences.getString(babyId + "all_event_type_display",EVENT_DISPLAY_INFO);
		// An id of 0 or below loads nothing and leaves the cache unchanged.
		if (babyId > 0) {
			EventStatusInfo[] events = dataCenter.getLastestEvents(babyId, this,eventDisplayInfo);
			if (events == null)
				return;
			for (int n = 0; n < events.length; n++) {
				EventStatusInfo status = events[n];
				if (status != null) {
					putEventStatusInfo(status);
					// remove the reminder out of the alarm manger which has passed out of time
					Reminder reminder=events[n].getReminder();
					if(reminder != null){
						// An alarm is unregistered only when its reminder is active and its
						// predicted end time is before now; the reminder row itself is not
						// changed.
						if(reminder.getPredictEndTime() < System.currentTimeMillis())	{
							if(reminder.isActive()){
								MyAlarmManager.unRegisterAlarm(this, reminder.getReminderID());
							}
						}
					}
				}

			}
		}
	}

	/**
	 * 返回當前應用程序是否在前端顯示
	 * 
	 * @return true 如果當前顯示在前端
	 */
	public boolean isAPPoNForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		// A null list counts as not in the foreground. Otherwise the app is in the foreground only
		// when a process named exactly like the package has IMPORTANCE_FOREGROUND.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public boolean isTopActivity(String cmdName) {
		boolean isTopActivity;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 获得当前正在运行的所有Activity的信息
		List<ActivityManager.RunningTaskInfo> mTaskInfos = manager.getRunningTasks(1);
		// The list can be empty (no visible task), and that counts as not on top.
		if (mTaskInfos.isEmpty())
			return false;
		ActivityManager.RunningTaskInfo mCurrentTaskInfo = mTaskInfos.get(0);
		String currActClsName = mCurrentTaskInfo.topActivity.getClassName();// 获取正在运行的activity的信息
		// This is a substring match on the full class name, so a short cmdName such as History
		// also matches any top activity whose name contains it.
		isTopActivity = currActClsName.contains(cmdName);
		return isTopActivity;
	}

	//BEGIN,FOR TIMER SETING
	public boolean iSTimerTriggering(){
		return this.IS_TIMER_TRIGGERING;
	}
	public boolean isOtherTypeEventHappening(EventType eventType) {
		return true;
	}

	public void setTimerTriggering(boolean isTriggering){
		IS_TIMER_TRIGGERING = isTriggering;
	}
	//END,FOR TIMER SETING
}
