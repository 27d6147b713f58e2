/*
 * Shows one of three main-screen pages, chosen by the "pageNum" argument: page 0 is a dashboard of
 * feature buttons, and pages 1 and 2 are lists of event types split by a per-baby display string
 * kept in shared preferences. Tapping a list row opens that event type's screen. If a different
 * type has an event running, a dialog first offers to pause it, finish it or leave it. The
 * long-press menu edits or toggles reminders, opens history, and moves a type between the two
 * lists or hides it; these rewrite preferences, reload the application object's cached event info
 * and start BabyCareMain again. While a list page is resumed, a timer posts a refresh message each
 * minute to a handler, which closes events whose end time has come and redraws the list.
 */
package com.telmelio.babycare.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telmelio.babycare.activity.AddPhoto;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BabyInfoEdit;
import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.activity.BreastActivity;
import com.telmelio.babycare.activity.DateWidget;
import com.telmelio.babycare.activity.DiaperActivity;
import com.telmelio.babycare.activity.HealthActivity;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.HygieneActivity;
import com.telmelio.babycare.activity.MedicineActivity;
import com.telmelio.babycare.activity.MoodActivity;
import com.telmelio.babycare.activity.OtherActivity;
import com.telmelio.babycare.activity.Preferences;
import com.telmelio.babycare.activity.PumpingMilkActivity;
import com.telmelio.babycare.activity.ReminderEdit;
import com.telmelio.babycare.activity.ReminderManager;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.activity.SolidActivity;
import com.telmelio.babycare.activity.TeethActivity;
import com.telmelio.babycare.activity.VaccinationActivity;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.util.MyAlarmManager;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycare.view.DashboardLayout;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.MyNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivityFragment extends Fragment {
	private static final String TAG = "MainActivityFragment";
	/**
	 * Page index read back from the arguments at the start of most lifecycle methods: 0 is the
	 * dashboard, 1 the normal list and 2 the "more" list. The list click handler also overwrites
	 * it with locationIndex's result.
	 */
	private int mPageNum;
	private int mActivityId;
	private ListView mListView;
	/**
	 * Passed to ListAdapter to choose which list to build: true for pages 0 and 1, false for page
	 * 2. The two move menu items set it just before hideEventType, which reads it as the direction
	 * of the move.
	 */
	private boolean mIsOftenUsed;
	private ListAdapter mListAdapter;
	private BabyCarePlus mBabyCarePlus;
	/**
	 * Skin index written by the theme dialog when mIsUpdate is false; the dialog's images write 0
	 * blue, 1 pink, 2 green, 3 black.
	 */
	private int mNewBabySkin = 0;
	/**
	 * Skin index stored under the baby id as a string key (baby 3 uses key "3"), 0 when absent;
	 * given to ListAdapter and ThemeSettings.
	 */
	private int mBabySkin;
	/**
	 * Taken from the IS_UPDATE intent extra; it only decides which skin field the theme dialog
	 * sets, and both branches write the same preference key.
	 */
	private boolean mIsUpdate = false;
	private DataCenter mDataCenter;
	/**
	 * Event id of the diary to share; stays -1 until the share branch reads one.
	 */
	private int mMaxNoteID = -1;
	private int mBabyID;
	/**
	 * The refresh handler runs closeNowEventWhenEndTimeIsFinished only while this is true.
	 */
	private boolean mHaveEndTime = false;
	/**
	 * Maps the ids that list rows report (event type numbers) to EventType; filled once in
	 * onCreate by initListItemAndEventTypeMap.
	 */
	private Map<Integer, EventType> mEventTypeMap = new HashMap<Integer, EventType>();
	private DashboardLayout mDashboardLayout;
	private Button mButtonTheme;
	private Button mButtonSetting;
	private Button mButtonCalender;
	private Button mButtonPhotos;
	private Button mButtonReminder;
	private Button mButtonHelp;
	/**
	 * Message code sent from the timer thread to mHandler.
	 */
	private static final int MESSAGE_REFERESH = 1;
	/**
	 * Page indices, matching the "pageNum" argument given to newInstance.
	 */
	private static final int FEATURES = 0;
	private static final int VIEW_NORMAL = 1;
	private static final int VIEW_MORE = 2;
	/**
	 * Group id of every item this fragment adds to the context menu; onContextItemSelected handles
	 * only items of this group.
	 */
	private static final int CONTEXT_MENU_LIST = 1;
	private Event mNowEvent;
	/**
	 * Static, so it is shared by all instances of this fragment; holds the row position last
	 * tapped or long-pressed.
	 */
	private static int mPosition;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Created anew on each onResume of a list page and cancelled in onPause under the same
	 * conditions.
	 */
	private Timer mTimer;
	/**
	 * Built in onCreate on the main thread, so its handleMessage runs there even though the
	 * TimerTask posts from the timer thread.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the page defaults to 0, the dashboard.
		int pageNum = 0;
		if (getArguments() != null) {
			pageNum = getArguments().getInt("pageNum");
		}

		mPageNum = pageNum;

		// default shares the FEATURES case, so any unknown page number counts as often used.
		switch (mPageNum) {
		case FEATURES:
		default:
			mIsOftenUsed = true;
			break;
		case VIEW_NORMAL:
			mIsOftenUsed = true;
			break;
		case VIEW_MORE:
			mIsOftenUsed = false;
			break;
		}
		Log.w(TAG, "onCreate() mIsOftenUsed: " + mIsOftenUsed + " pageNum: "
				+ mPageNum);
		// newInstance sets mContext, and onCreate replaces it with this fragment's own activity.
		mContext = getActivity();
		initListItemAndEventTypeMap();
		// The database is opened once here; every later query in this fragment goes through this
		// DataCenter.
		mDataCenter = new DataCenter(mContext);
		mDataCenter.openDataBase();
		// The application object holds the cached EventStatusInfo for each type; many handlers
		// clear and reload it after changing events.
		mBabyCarePlus = (BabyCarePlus) getActivity().getApplicationContext();
		mSharedPreferences = mContext.getSharedPreferences(
				BabyCarePlus.PREFS_NAME, 0);
		mEditor = mSharedPreferences.edit();

		// The baby id taken from the extras is replaced on the next step by the saved preference
		// (default 1), so the extras only contribute mIsUpdate.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			mIsUpdate = bundle.getBoolean(BabyCarePlus.IS_UPDATE, false);
			mBabyID = bundle.getInt(BabyCarePlus.BABY_ID, 1);
		}
		mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
		Log.e("MainActivityFragmennt.java in 165:mBabyID", mBabyID + "");

		mHandler = new Handler() {
			public void handleMessage(Message message) {
				// Only MESSAGE_REFERESH is acted on; the adapter redraw runs even when no events
				// were closed, which keeps elapsed-time displays current.
				if (message.what == MESSAGE_REFERESH) {
					if (mHaveEndTime) {
						closeNowEventWhenEndTimeIsFinished();
					}
					mListAdapter.notifyDataSetChanged();
				}
				super.handleMessage(message);
			}
		};
	}

	public void onResume() {
		super.onResume();
		Log.w(TAG, "onResume execute " + "mIsOftenUsed: " + mIsOftenUsed);
		// With no babies, neither list page nor dashboard gets styled and no timer starts.
		int babyCount = mDataCenter.getBabyCount();
		mBabySkin = mSharedPreferences.getInt(mBabyID + "", 0);
		int pageNum = 0;
		if (getArguments() != null) {
			pageNum = getArguments().getInt("pageNum");
		}
		mPageNum = pageNum;

		if (babyCount > 0) {
			// List pages recolour the list, refresh the status bar notification, rebuild or redraw
			// the adapter, then start the minute timer.
			if (mPageNum == 1 || mPageNum == 2) {
				ThemeSettings.setListViewColor(mListView, mBabySkin, mContext);
				if (mBabyID != 0) {
					updateReminderInfoInStatusBar();
					notifyDataSetChanged();
					// refresh the list every minute so finished events get closed
					mTimer = new Timer(false);

					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = MESSAGE_REFERESH;
							mHandler.sendMessage(message);
						}
					};
					// Delay 0 gives an immediate refresh, then one every 60,000 ms (one minute).
					mTimer.schedule(timerTask, 0, 60 * 1000);

				}

			} else {
				// The dashboard page only reapplies the theme.
				ThemeSettings.setTheme(mContext);
			}
		}
	}

	public void onPause() {
		super.onPause();
		int pageNum = 0;
		if (getArguments() != null) {
			pageNum = getArguments().getInt("pageNum");
		}
		mPageNum = pageNum;
		// Cancels under the same page and baby conditions onResume used to create the timer; the
		// null check covers a pause before any timer exists.
		if (mPageNum == 1 || mPageNum == 2) {
			if (mBabyID != 0 && mTimer != null) {
				mTimer.cancel();
			}
		}
	}

	/**
	 * Creates a fragment showing the given page.
	 */
	public static Fragment newInstance(int position, Context context) {

		Log.w(TAG, "newInstance() Position: " + position);

		MainActivityFragment f = new MainActivityFragment();

		// Set before the fragment is attached so it is not null before onCreate replaces it.
		f.mContext = context;

		Bundle args = new Bundle();
		// Keeping the page in the arguments lets it survive fragment recreation; each lifecycle
		// method reads it back from here.
		args.putInt("pageNum", position);
		f.setArguments(args);

		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w(TAG, "onCreateView()");
		int pageNum = 0;
		if (getArguments() != null) {
			pageNum = getArguments().getInt("pageNum");
		}

		mPageNum = pageNum;
		View view = null;

		// Only list pages set mListView and only the dashboard sets the buttons; code that touches
		// one assumes it runs on the matching page.
		if (mPageNum == 1 || mPageNum == 2) {
			view = inflater.inflate(R.layout.main_listview_layout, container,
					false);
			mListView = (ListView) view.findViewById(R.id.baby_all_event);
		} else {
			view = inflater.inflate(R.layout.main_features_layout, container,
					false);
			mDashboardLayout = (DashboardLayout) view
					.findViewById(R.id.dashboard_layout);
			mButtonTheme = (Button) view.findViewById(R.id.ibtn_feature_theme);
			mButtonSetting = (Button) view
					.findViewById(R.id.ibtn_feature_setting);
			mButtonCalender = (Button) view
					.findViewById(R.id.ibtn_feature_calender);
			mButtonPhotos = (Button) view.findViewById(R.id.ibtn_feature_photos);
			mButtonReminder = (Button) view
					.findViewById(R.id.ibtn_feature_reminder);
			mButtonHelp = (Button) view.findViewById(R.id.ibtn_feature_help);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(TAG, "onActivityCreated()");
		// Read again because the skin depends on mBabyID, which onCreate has set by now.
		mSharedPreferences = mContext.getSharedPreferences(
				BabyCarePlus.PREFS_NAME, 0);
		mBabySkin = mSharedPreferences.getInt(mBabyID + "", 0);

		int pageNum = 0;
		if (getArguments() != null) {
			pageNum = getArguments().getInt("pageNum");
		}
		mPageNum = pageNum;
		// Page 1 builds the often-used list and page 2 the "more" list. Long-press menus are
		// registered only when a baby is chosen. Page 0 wires the dashboard buttons, and any other
		// page number does nothing here.
		switch (mPageNum) {
		case VIEW_NORMAL:
			mListAdapter = new ListAdapter(mContext, true, mBabySkin);
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(listClick);
			if (mBabyID != 0) {
				registerForContextMenu(mListView);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.no_baby),
						Toast.LENGTH_SHORT).show();
			}
			ThemeSettings.setListViewColor(mListView, mBabySkin, mContext);
			break;
		case VIEW_MORE:
			mListAdapter = new ListAdapter(mContext, false, mBabySkin);
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(listClick);
			if (mBabyID != 0) {
				registerForContextMenu(mListView);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.no_baby),
						Toast.LENGTH_SHORT).show();
			}
			ThemeSettings.setListViewColor(mListView, mBabySkin, mContext);
			break;
		case FEATURES:
			mDashboardLayout = new DashboardLayout(mContext);
			ThemeSettings.setTheme(mContext);
			setButtonListeners();
			break;
		}
	}

	private void setButtonListeners() {
		// With baby id 0 the buttons get no listeners; tapping them does nothing and only this
		// toast appears.
		if (mBabyID != 0) {
			mButtonTheme.setOnClickListener(mButtonOnClickListener);
			mButtonSetting.setOnClickListener(mButtonOnClickListener);
			mButtonCalender.setOnClickListener(mButtonOnClickListener);
			mButtonPhotos.setOnClickListener(mButtonOnClickListener);
			mButtonReminder.setOnClickListener(mButtonOnClickListener);
			mButtonHelp.setOnClickListener(mButtonOnClickListener);
		} else {
			Toast.makeText(mContext, getString(R.string.no_baby),
					Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {

		// Kept as a field of the listener so the skin images' click handlers can dismiss it; it is
		// assigned before show, so it is set before any image can be tapped.
		AlertDialog alertDialog = null;

		public void onClick(View v) {
			Intent iStart;
			Bundle bundle;
			switch (v.getId()) {
			case R.id.ibtn_feature_theme:
				LayoutInflater factory = LayoutInflater.from(mContext);
				final View textEntryView = factory.inflate(R.layout.set_skin,
						null);
				AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setView(textEntryView);
				ad.setTitle(R.string.set_skin);
				ImageView skinBlue = (ImageView) textEntryView
						.findViewById(R.id.blueSkin);
				// Each skin image saves its index under the baby id key and, in the new-baby
				// branch, also saves BABY_ID. It then closes the dialog and restarts the main
				// screen so the new skin is applied.
				skinBlue.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mIsUpdate) {
							mBabySkin = 0;
							mEditor.putInt(mBabyID + "", mBabySkin);
							mEditor.commit();
						} else {
							mNewBabySkin = 0;
							mEditor.putInt(mBabyID + "", mNewBabySkin);
							mEditor.putInt(BabyCarePlus.BABY_ID, mBabyID);
							mEditor.commit();
						}
						alertDialog.dismiss();
						restartBabyCareMain(v.getContext());
					}
				});
				ImageView skinPink = (ImageView) textEntryView
						.findViewById(R.id.pinkSkin);
				skinPink.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mIsUpdate) {
							mBabySkin = 1;
							mEditor.putInt(mBabyID + "", mBabySkin);
							mEditor.commit();
						} else {
							mNewBabySkin = 1;
							mEditor.putInt(mBabyID + "", mNewBabySkin);
							mEditor.putInt(BabyCarePlus.BABY_ID, mBabyID);
							mEditor.commit();
						}
						alertDialog.dismiss();
						restartBabyCareMain(v.getContext());
					}
				});
				ImageView skinGreen = (ImageView) textEntryView
						.findViewById(R.id.greenSkin);
				skinGreen.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mIsUpdate) {
							mBabySkin = 2;
							mEditor.putInt(mBabyID + "", mBabySkin);
							mEditor.commit();
						} else {
							mNewBabySkin = 2;
							mEditor.putInt(mBabyID + "", mNewBabySkin);
							mEditor.putInt(BabyCarePlus.BABY_ID, mBabyID);
							mEditor.commit();
						}
						alertDialog.dismiss();
						restartBabyCareMain(v.getContext());
					}
				});
				ImageView skinBlack = (ImageView) textEntryView
						.findViewById(R.id.blackSkin);
				skinBlack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mIsUpdate) {
							mBabySkin = 3;
							mEditor.putInt(mBabyID + "", mBabySkin);
							mEditor.commit();
						} else {
							mNewBabySkin = 3;
							mEditor.putInt(mBabyID + "", mNewBabySkin);
							mEditor.putInt(BabyCarePlus.BABY_ID, mBabyID);
							mEditor.commit();
						}
						alertDialog.dismiss();
						restartBabyCareMain(v.getContext());
					}
				});
				alertDialog = ad.create();
				alertDialog.show();
				break;
			case R.id.ibtn_feature_setting:
				// Uses the private helper, which opens baby editing instead when no baby exists.
				startActivity(Preferences.class);
				break;
			case R.id.ibtn_feature_calender:
				iStart = new Intent(mContext, DateWidget.class);
				bundle = new Bundle();
				// The receiving screens get activityId 1, the same value
				// clickItemsJumpStartEventPage passes.
				bundle.putInt("activityId", 1);
				iStart.putExtras(bundle);
				startActivity(iStart);
				break;
			case R.id.ibtn_feature_photos:
				// Sets isFreshPhoto in the "savePhotoTemporary" preferences before AddPhoto
				// starts, so that screen can read it on launch.
				SharedPreferences.Editor editor = mContext
						.getSharedPreferences("savePhotoTemporary", 0).edit();
				editor.putBoolean("isFreshPhoto", true);
				editor.commit();
				iStart = new Intent(mContext, AddPhoto.class);
				bundle = new Bundle();
				bundle.putInt("activityId", 1);
				iStart.putExtras(bundle);
				startActivity(iStart);
				break;
			case R.id.ibtn_feature_reminder:
				startActivity(ReminderManager.class);
				break;
			case R.id.ibtn_feature_help:
				// Opens a fixed web address with ACTION_VIEW in whatever app the system picks to
				// view it.
				Uri uri = Uri
						.parse("http://www.youtube.com/watch?v=7HX2vlatd54");
				iStart = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(iStart);
				break;
			}

		}
	};

	/**
	 * Overload of Fragment.startActivity(Intent) taking a class. When the database has no babies
	 * it opens BabyInfoEdit with IS_UPDATE true instead of the requested screen.
	 */
	private void startActivity(Class<?> activity) {
		if (mDataCenter.getBabyCount() == 0) {
			Intent tempIntent = new Intent(mContext, BabyInfoEdit.class);
			Bundle pbundle = new Bundle();
			pbundle.putBoolean(BabyCarePlus.IS_UPDATE, true);
			tempIntent.putExtras(pbundle);
			startActivity(tempIntent);
		} else {
			startActivity(new Intent(mContext, activity));
		}
	}

	/**
	 * Finishes each activity recorded in ThemeSettings.activityList, empties the list, then starts
	 * BabyCareMain so every screen is recreated with the new skin.
	 */
	private void restartBabyCareMain(Context context) {
		int size = ThemeSettings.activityList.size();
		for (int i = 0; i < size; i++) {
			// Casting a null entry is legal in Java, and the following check then skips it.
			Activity item = (Activity) ThemeSettings.activityList.get(i);
			if (ThemeSettings.activityList.get(i) != null)
				item.finish();
		}
		ThemeSettings.activityList.clear();

		Intent intent = new Intent();
		intent.setClass(context, BabyCareMain.class);
		startActivity(intent);

	}

	/**
	 * When the per-baby flag (key "<babyId>have_click_enable_event_type", e.g.
	 * "3have_click_enable_event_type") is true, a new adapter is built so a changed set of enabled
	 * types is picked up. Otherwise the current adapter only redraws.
	 */
	public void notifyDataSetChanged() {
		Log.w(TAG, "notifyDataSetChanged()");
		boolean haveClick = mSharedPreferences.getBoolean(mBabyID
				+ "have_click_enable_event_type", false);
		if (haveClick) {
			mListAdapter = new ListAdapter(mContext, mIsOftenUsed, mBabySkin);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Baby id 0 means no baby is chosen; the tap only shows a toast.
			if (mBabyID != 0) {
				Log.w(TAG, "ListView.OnItemClick()");

				mPosition = position;
				// Row ids are event type numbers; a number missing from mEventTypeMap gives a null
				// type.
				int eventType = (int) mListView.getItemIdAtPosition(position);

				int babyCount = mDataCenter.getBabyCount();
				if (babyCount <= 0) {
					return;
				}

				EventType type = mEventTypeMap.get(eventType);

				// if have running event for baby chosen,when clicking items in
				// listview ,show timeConfilckDialog and let you choose
				if (isHaveRunningEvent()
						&& !isHaveClickedEventRunning(type)) {
					TimeConflickPauseListener pauseListener = new TimeConflickPauseListener(
							type);
					TimeConfilckFinishListener finishListener = new TimeConfilckFinishListener(
							type);
					TimeConfilckDoNothingListener doNothingListener = new TimeConfilckDoNothingListener(
							type);
					showTimeConflictDialog(finishListener, pauseListener,
							doNothingListener);
				} else {
					com.telmelio.util.Log.v(eventType + "tag");
					// mPageNum now holds the list (1 or 2) this type belongs to, saved under "num"
					// for the screen about to open.
					mPageNum = locationIndex(eventType);
					com.telmelio.util.Log.v(mPageNum + "viewidididid");

					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt("num", mPageNum);
					editor.commit();
					clickItemsJumpStartEventPage(type);
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.no_baby),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		Log.w(TAG, "onCreateContextMenu() start" + " IsOftenUsed: "
				+ mIsOftenUsed);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu is built only for a long press on the list and only when the application object
		// is present; other views fall to the superclass.
		if (v.getId() == mListView.getId() && mBabyCarePlus != null) {
			int position = info.position;
			int eventType = (int) mListView.getItemIdAtPosition(position);
			int pageNum = 0;
			if (getArguments() != null) {
				pageNum = getArguments().getInt("pageNum");
			}
			mPageNum = pageNum;
			EventStatusInfo eventStatusInfo = null;

			// Maps row ids to types only to find a reminder; ids not listed leave eventStatusInfo
			// null, so no reminder toggle is added for them.
			switch (eventType) {
			case 0: // EventType.SOLID
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.SOLID);
				break;
			case 16: // EventType.TEETH
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.TEETH);
				break;
			case 1: // EventType.SLEEP
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.SLEEP);
				break;
			case 2: // EventType.DIAPER
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.DIAPER);
				break;
			case 4: // EventType.BOTTLE
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.BOTTLE);

				break;
			case 5: // EventType.BREASTFEED
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.BREASTFEED);
				break;
			case 6: // EventType.MEDICINE
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.MEDICINE);
				break;
			case 8: // EventType.VACCINATION
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.VACCINATION);

				break;
			case 9:// EventType.PUMPINGMILK
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.PUMPINGMILK);

				break;
			case 12: // EventType.MOOD
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.MOOD);

				break;
			case 13: // EventType.HEALTH
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.HEALTH);
				break;
			case 15: // EventType.HYGIENE
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.HYGIENE);

				break;
			case 7: // EventType.OTHER
				eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.OTHER);
				break;
			}
			// Edit reminder is always offered. The toggle is offered only when the type has a
			// reminder, and its label is the opposite of the current state.
			menu.add(CONTEXT_MENU_LIST, R.string.edit_reminder, 3,
					R.string.edit_reminder);

			if (eventStatusInfo != null) {
				Reminder reminder = eventStatusInfo.getReminder();
				if (reminder != null) {
					int reminderStateStringID = reminder.isActive() ? R.string.reminder_off
							: R.string.reminder_on;
					menu.add(CONTEXT_MENU_LIST, reminderStateStringID, 4,
							reminderStateStringID);
				}
			}
			// Page 1 offers moving to "more" and page 2 offers moving to favourites; the numbers
			// passed to menu.add set each item's order.
			if (mPageNum == 1) {
				menu.add(CONTEXT_MENU_LIST, R.string.move_to_more, 4,
						R.string.move_to_more);
			} else if (mPageNum == 2) {
				menu.add(CONTEXT_MENU_LIST, R.string.move_to_favorites, 4,
						R.string.move_to_favorites);
			}
			menu.add(CONTEXT_MENU_LIST, R.string.event_tracker, 5,
					R.string.event_tracker);
			menu.add(CONTEXT_MENU_LIST, R.string.history, 6, R.string.history);
			menu.add(CONTEXT_MENU_LIST, R.string.hide_event, 7,
					R.string.hide_event);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}

		Log.w(TAG, "onCreateContextMenu() end" + " IsOftenUsed: "
				+ mIsOftenUsed);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Reminder reminder = null;
		Intent intent = null;
		Log.w(TAG, "onContextItemSelected()" + " mIsOftenUsed: " + mIsOftenUsed);
		// Items from other groups go to the superclass.
		if (item.getGroupId() == CONTEXT_MENU_LIST) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int position = info.position;
			// now is the current time with seconds zeroed, e.g. 10:15:42 becomes 10:15:00; it is
			// the base for a reminder's new alarm time.
			Calendar now = Calendar.getInstance();
			Date nowDateTime = now.getTime();
			now.setTime(nowDateTime);
			now.set(Calendar.SECOND, 0); // clear seconds
			switch (item.getItemId()) {
			case R.string.share_with_others:
				// Returns early when the cached diary info is missing or its event id is not
				// positive.
				BabyDiary babyDiry = mBabyCarePlus.getEventStatusInfo(
						EventType.DIARY).getDiaryInfo();
				if (babyDiry == null) {
					return true;
				}
				mMaxNoteID = babyDiry.getEventID();
				if (mMaxNoteID <= 0) {
					return true;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				ArrayList<String> pathList = History
						.getPhotoUrisAndIdInDay(calendar, mDataCenter);
				BabyDiary tempDiary = mDataCenter.getBabyNoteByID(mMaxNoteID);
				// Subject is "Baby DIARY: " plus the diary's creation date; the body is an
				// optional tab-indented milestone line followed by the note.
				String diarySubject = "Baby DIARY: "
						+ TimeFormatter.convertDateToStandard(new Date(tempDiary
								.getCreateTime()));
				String diaryBody = tempDiary.getMileStonesContent() != null ? "\t"
						+ this.getString(R.string.mile_stone)
						+ ":"
						+ tempDiary.getMileStonesContent()
						: "";
				diaryBody = diaryBody + "\n" + tempDiary.getNote() + "\n";

				// Without photos for today, a plain text send intent is used, started only when
				// the package manager finds at least one activity that can handle it.
				if (pathList.isEmpty()) {
					Intent intentShare = new Intent(
							android.content.Intent.ACTION_SEND);

					intentShare
							.putExtra(android.content.Intent.EXTRA_TEXT,
									diaryBody);
					intentShare.putExtra(Intent.EXTRA_SUBJECT, diarySubject);
					intentShare.setType("message/rfc822");
					Boolean isIntentSafe = false;
					try {
						isIntentSafe = getActivity().getPackageManager()
								.queryIntentActivities(intentShare, 0).size() > 0;
						if (isIntentSafe) {
							startActivity(intentShare);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With photos, sharing is handed to PublicFunction.sharePhotoAndDiary, with
					// the age calculation preference (default 1) passed in two arguments.
					int startWeek = mSharedPreferences.getInt(
							Preferences.AGE_CALCULATE_METHOD, 1);

					PublicFunction.sharePhotoAndDiary(diaryBody, pathList,
							mContext, startWeek, mDataCenter, startWeek);
				}
				// falls through to the reminder editor
			case R.string.edit_reminder:
			case R.string.reminder_on:
			case R.string.reminder_off:
				// The row id indexes EventType.values(), so it must be a valid ordinal of that
				// enum.
				int eventType = (int) info.id;
				mPosition = position;
				EventStatusInfo eventStatusInfo = mBabyCarePlus
						.getEventStatusInfo(EventType.values()[eventType]);

				mNowEvent = eventStatusInfo.getNowEvent();

				reminder = eventStatusInfo.getReminder();
				// Turning off saves the reminder and unregisters its alarm only if the save
				// succeeds, then refreshes the notification and list.
				if (item.getItemId() == R.string.reminder_off) {
					reminder.setStatus(false);
					if (mDataCenter.updateReminderInfo(reminder))
						MyAlarmManager.unRegisterAlarm(mContext,
								reminder.getReminderID());
					updateReminderInfoInStatusBar();
					changListAdapter(eventType);
					return true;
				} else if (item.getItemId() == R.string.reminder_on) {
					reminder.setStatus(true);
					// New alarm time is now plus the reminder's time in seconds: at 10:15:00 with
					// 1800 the alarm is 10:45:00. The alarm is registered only if the database
					// update succeeds.
					reminder.setPredictEndTime(now.getTimeInMillis()
							+ (reminder.getTime() * 1000));
					if (mDataCenter.updateReminderInfo(reminder)) {
						MyAlarmManager.registerAlarm(getActivity(),
								reminder.getReminderID(),
								reminder.getPredictEndTime());
					}
					updateReminderInfoInStatusBar();
					changListAdapter(eventType);
					return true;
				}

				// Only "edit reminder" and the share path reach here; the editor gets the baby id
				// and, when a reminder exists, its id.
				intent = new Intent(mContext, ReminderEdit.class);
				intent.putExtra(BabyCarePlus.BABY_ID, mBabyID);

				if (reminder != null) {
					Log.e("reminder is on!", "OK");
					intent.putExtra(BabyCarePlus.REMINDER_ID,
							reminder.getReminderID());
					Log.e("reminder is on!reminder id=" + reminder.getReminderID(),
							"OK");
				}

				// REMINDER_TYPE is added only for rows at positions 0 to 7; rows further down open
				// the editor without it.
				switch (position) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					intent.putExtra(BabyCarePlus.REMINDER_TYPE, eventType);
					break;
				}

				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// "num" is set to the list this type sits in, the same way the row click does.
				editor.putInt("num", locationIndex(eventType));
				editor.commit();

				startActivity(intent);
				return true;

			case R.string.event_tracker:
				int eventtype = (int) info.id;
				mPosition = position;
				EventStatusInfo event_status = mBabyCarePlus
						.getEventStatusInfo(EventType.values()[eventtype]);
				mNowEvent = event_status.getNowEvent();
				reminder = event_status.getReminder();
				Intent tempIntent = new Intent(mContext, History.class);
				// Event tracker and history both open History, under different extra keys that
				// tell that screen which mode to use.
				tempIntent.putExtra("event_tracker_filter", eventtype);
				startActivity(tempIntent);
				return true;

			case R.string.history:
				eventtype = (int) info.id;
				tempIntent = new Intent(mContext, History.class);
				tempIntent.putExtra("events_history", eventtype);
				startActivity(tempIntent);
				return true;

			case R.string.move_to_more: // 从常用事件移到更多
				// Here mIsOftenUsed means "move to more": hideEventType changes the entry's "##2"
				// to "##1", which locationIndex reads as VIEW_MORE. The adapter rebuilt there is
				// built with this value too.
				mIsOftenUsed = true;
				eventtype = (int) info.id;
				mPosition = position;
				event_status = mBabyCarePlus
						.getEventStatusInfo(EventType.values()[eventtype]);
				mNowEvent = event_status.getNowEvent();
				reminder = event_status.getReminder();

				Log.w(TAG, "Ready to move mIsOftenUsed: " + mIsOftenUsed);
				SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences
						.edit();
				sharedPreferencesEditor.putInt("num", VIEW_NORMAL);
				sharedPreferencesEditor.commit();

				// VIEW_MORE as the second argument selects move mode in hideEventType, not a list.
				hideEventType(eventtype, VIEW_MORE);
				return true;

			case R.string.move_to_favorites: // 从更多移到常用
				// false makes hideEventType turn "##1" into "##2", which locationIndex treats as
				// the normal list.
				mIsOftenUsed = false;
				eventtype = (int) info.id;
				Log.w(TAG, "Ready to move mIsOftenUsed: " + mIsOftenUsed);
				sharedPreferencesEditor = mSharedPreferences.edit();
				sharedPreferencesEditor.putInt("num", VIEW_NORMAL);
				sharedPreferencesEditor.commit();
				hideEventType(eventtype, VIEW_MORE);
				return true;

			case R.string.hide_event:
				eventtype = (int) info.id;
				// VIEW_NORMAL selects hide mode, which clears the entry's enabled flag.
				hideEventType(eventtype, VIEW_NORMAL);
				return true;
			default:
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The display string is a comma-separated list of entries; an entry's first "#" field is the
	 * type number, and the digit after "##" is its list. For an entry "4#1##1" the digit is '1',
	 * so type 4 is on VIEW_MORE; any other digit gives VIEW_NORMAL.
	 */
	private int locationIndex(int eventType) {
		String displayInfo = mSharedPreferences.getString(mBabyID
				+ "all_event_type_display", BabyCarePlus.EVENT_DISPLAY_INFO);
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		int mListViewNum = VIEW_NORMAL;
		int eventTypeLocation = 0;
		String[] enableAndEventTypeDiableItems = displayInfo.split(",");
		// If several entries match, the last one wins; with no match the index stays 0 and the
		// first entry is used.
		for (int i = 0; i < enableAndEventTypeDiableItems.length; i++) {
			String tempString[] = enableAndEventTypeDiableItems[i].split("#");
			if (tempString[0].equals(eventType + "")) {
				eventTypeLocation = i;
			}
		}
		displayInfo = enableAndEventTypeDiableItems[eventTypeLocation];

		// An entry without "##" makes indexOf return -1, so the character at index 1 is tested
		// instead.
		if (displayInfo.charAt(displayInfo.indexOf("##") + 2) == '1') {
			mListViewNum = VIEW_MORE;
		}

		return mListViewNum;
	}

	/**
	 * Saves the type's list under "num", builds a fresh adapter in a new ListView, then starts
	 * BabyCareMain.
	 */
	private void changListAdapter(int eventType) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("num", locationIndex(eventType));
		editor.commit();

		mListView = new ListView(getActivity());
		mListView.findViewById(R.id.baby_all_event);
		mListAdapter = new ListAdapter(mContext, mIsOftenUsed, mBabySkin);
		mListView.setAdapter(mListAdapter);

		Intent intent = new Intent(mContext, BabyCareMain.class);
		startActivity(intent);
	}

	/**
	 * Called from the refresh handler. It checks each visible row except types 2, 6 and 8 and
	 * closes the type's current event once its end time has passed or is under a minute away.
	 */
	private void closeNowEventWhenEndTimeIsFinished() {
		int eventCounts = mListView.getCount();
		for (int i = 0; i < eventCounts; i++) {
			int eventType = (int) mListView.getItemIdAtPosition(i);
			if (!(eventType == 2 || eventType == 6 || eventType == 8)) {
				EventStatusInfo event = mBabyCarePlus
						.getEventStatusInfo(EventType.values()[eventType]);
				if (event != null) {
					Event nowEvent = event.getNowEvent();
					com.telmelio.util.Log.v(nowEvent + "statueevent");
					if (nowEvent != null) {
						boolean timeFinish = false;
						long nowTime = System.currentTimeMillis();
						long endTime = nowEvent.getEndTime();
						// Under a minute counts as finished because the next check is a minute
						// later: end 10:30:00 at 10:29:20 leaves 40 s, so the event is closed now.
						// An end time equal to now matches neither test.
						if (nowTime > endTime
								|| ((endTime - nowTime < 60 * 1000) && endTime > nowTime)) {
							timeFinish = true;
						}
						if (timeFinish) {
							// After each closed event the cache is cleared and reloaded, so later
							// rows in the same loop read fresh info.
							nowEvent.setEventStatus(EventStatus.HAPPENDED_LASTEST);
							mDataCenter.updateEvent(nowEvent);
							mBabyCarePlus.clear();
							mBabyCarePlus.loadEventInfos();
						}

					}
				}

			}
		}
	}

	/**
	 * Finds the type's entry in the per-baby display string, edits it, joins the entries again
	 * with commas and saves. It then reloads the cached event info, rebuilds the adapter and
	 * starts BabyCareMain.
	 */
	private void hideEventType(int eventType, int mListViewNum) {
		Log.w(TAG, "hideEvenType()->start" + " eventType: " + eventType
				+ " isOftenUsed:" + mIsOftenUsed);

		String displayInfo = mSharedPreferences.getString(mBabyID
				+ "all_event_type_display", BabyCarePlus.EVENT_DISPLAY_INFO);
		Log.w(TAG, "eventtype: " + eventType + " before: " + displayInfo);
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		int eventTypeLocation = 0;
		String[] enableAndEventTypeDiableItems = displayInfo.split(",");
		for (int i = 0; i < enableAndEventTypeDiableItems.length; i++) {
			String tempString[] = enableAndEventTypeDiableItems[i].split("#");
			if (tempString[0].equals(eventType + "")) {
				eventTypeLocation = i;
			}
		}
		displayInfo.charAt(eventTypeLocation);
		// Mode 2 moves the type between lists and mIsOftenUsed picks the direction; any other mode
		// hides it.
		if (mListViewNum == 2) {// 移动
			if (mIsOftenUsed) {
				enableAndEventTypeDiableItems[eventTypeLocation] = enableAndEventTypeDiableItems[eventTypeLocation]
						.replace("##2", "##1");
			} else {
				enableAndEventTypeDiableItems[eventTypeLocation] = enableAndEventTypeDiableItems[eventTypeLocation]
						.replace("##1", "##2");
			}
		} else {
			// 隐藏
			enableAndEventTypeDiableItems[eventTypeLocation] = enableAndEventTypeDiableItems[eventTypeLocation]
					.replace(eventType + "#1" + "#", eventType + "#0#");
		}

		// Rejoins in the original order with "," between entries and none at the ends.
		String displayInfoAfterSetEnable = enableAndEventTypeDiableItems[0];
		for (int i = 1; i < enableAndEventTypeDiableItems.length; i++) {
			displayInfoAfterSetEnable += ",";
			displayInfoAfterSetEnable += enableAndEventTypeDiableItems[i];
		}

		editor.putString(mBabyID + "all_event_type_display",
				displayInfoAfterSetEnable);
		editor.commit();

		mBabyCarePlus.clear();
		mBabyCarePlus.loadEventInfos();

		mListAdapter = new ListAdapter(mContext, mIsOftenUsed, mBabySkin);
		mListView = new ListView(getActivity());
		mListView.findViewById(R.id.baby_all_event);
		mListView.setAdapter(mListAdapter);

		Intent intent = new Intent(mContext, BabyCareMain.class);
		startActivity(intent);

		Log.w(TAG, "ListAdapterGetCount(): " + mListAdapter.getCount());
	}

	private void updateReminderInfoInStatusBar() {
		// Does nothing unless the "show_icon_in_statusbar" preference is on.
		boolean isShowIcon = mSharedPreferences.getBoolean(
				"show_icon_in_statusbar", false);
		if (isShowIcon == true) {
			MyNotificationManager myNotificationManager = new MyNotificationManager(
					mContext);

			Intent intent = new Intent(mContext, BabyCareMain.class);

			// The nearest reminder for this baby sets the text: "alarm at" plus its predicted end
			// time, with its message as ticker. Without one, the no-timer text is shown and the
			// title is the ticker.
			Reminder nextReminder = mDataCenter.getNearestReminderInfo(mBabyID);
			String contentTitle = getString(R.string.app_name)
					+ "";
			String info = "";
			String ticker = "";
			if (nextReminder != null) {
				long remainTime = nextReminder.getPredictEndTime();
				info = (getString(R.string.alarm_at) + " ");
				info += TimeFormatter.convertMiliSecondsToDDHHMMSS(
						remainTime,
						mSharedPreferences.getBoolean("is24HoursFormat", true));
				ticker = nextReminder.getMessage();
			} else {
				contentTitle += "";
				info = getString(R.string.no_working_timer) + "";
				ticker = contentTitle;
			}

			// Notification id 0 is reused each time, so the earlier notification is replaced;
			// tapping opens BabyCareMain. FLAG_IMMUTABLE lets no other app fill in the intent, and
			// FLAG_UPDATE_CURRENT refreshes an existing PendingIntent's extras.
			myNotificationManager.updateIconStatus(0, intent,
					Notification.DEFAULT_VIBRATE,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
					R.drawable.ic_stat_babycare, 4, info, ticker, info);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; the page index already survives through the arguments.
		super.onSaveInstanceState(outState);

	}

	private Boolean isHaveRunningEvent() {
		// Asks the database for this baby's running events of any type.
		int runningEventCount = mDataCenter.getRunningEventCount(mBabyID);
		if (runningEventCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	// Whether the given event type currently has a running event
	private boolean isHaveClickedEventRunning(EventType eventType) {
		// Reads the application object's cache, not the database as isHaveRunningEvent does; a
		// missing entry counts as not running.
		EventStatusInfo eventInfo = mBabyCarePlus
				.getEventStatusInfo(eventType);
		if (eventInfo == null) {
			return false;
		}
		if (eventInfo.getNowEvent() != null) {
			return true;
		} else {
			return false;
		}
	}

	private void showTimeConflictDialog(
			DialogInterface.OnClickListener finishListener,
			DialogInterface.OnClickListener pauseListener,
			DialogInterface.OnClickListener doNothingListener) {
		// Neutral finishes, positive pauses, negative leaves the running event; each choice then
		// opens the tapped type's screen.
		AlertDialog.Builder timeConfilckDialog = new AlertDialog.Builder(
				mContext)
				.setTitle(getString(R.string.time_conflict))
				.setMessage(getString(R.string.operate_active_event))
				.setNeutralButton(getString(R.string.finish), finishListener)
				.setPositiveButton(getString(R.string.pause), pauseListener)
				.setNegativeButton(getString(R.string.do_nothing),
						doNothingListener);
		timeConfilckDialog.show();
	}

	/**
	 * Keys are the row ids the list reports, 15 in all; no other id has an entry, so it would look
	 * up as null.
	 */
	private void initListItemAndEventTypeMap() {
		mEventTypeMap.put(0, EventType.SOLID);
		mEventTypeMap.put(4, EventType.BOTTLE);
		mEventTypeMap.put(5, EventType.BREASTFEED);
		mEventTypeMap.put(1, EventType.SLEEP);
		mEventTypeMap.put(2, EventType.DIAPER);
		mEventTypeMap.put(6, EventType.MEDICINE);
		mEventTypeMap.put(8, EventType.VACCINATION);
		mEventTypeMap.put(7, EventType.OTHER);
		mEventTypeMap.put(9, EventType.PUMPINGMILK);
		mEventTypeMap.put(12, EventType.MOOD);
		mEventTypeMap.put(13, EventType.HEALTH);
		mEventTypeMap.put(15, EventType.HYGIENE);
		mEventTypeMap.put(10, EventType.PHOTO);
		mEventTypeMap.put(11, EventType.VOICERECORD);
		mEventTypeMap.put(16, EventType.TEETH);
	}

	private void clickItemsJumpStartEventPage(EventType eventType) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		int id = -1;
		// Switching on a null type throws NullPointerException, so the tapped row's id must be a
		// key of mEventTypeMap. Timed types (breastfeed, sleep, hygiene, other, bottle, pumping
		// milk) pass their running event's id so the screen can continue it; the rest keep -1.
		switch (eventType) {
		case BREASTFEED:
			intent.setClass(mContext, BreastActivity.class);
			if (isHaveClickedEventRunning(EventType.BREASTFEED)) {
				id = mBabyCarePlus.getEventStatusInfo(EventType.BREASTFEED)
						.getNowEvent().getEventID();
			}
			break;
		case SOLID:
			intent.setClass(mContext, SolidActivity.class);
			break;
		case MOOD:
			intent.setClass(mContext, MoodActivity.class);
			break;
		case SLEEP:
			intent.setClass(mContext, SleepActivity.class);
			if (isHaveClickedEventRunning(EventType.SLEEP)) {
				id = mBabyCarePlus.getEventStatusInfo(EventType.SLEEP)
						.getNowEvent().getEventID();
			}
			break;
		case HEALTH:
			intent.setClass(mContext, HealthActivity.class);
			break;
		case HYGIENE:
			intent.setClass(mContext, HygieneActivity.class);
			if (isHaveClickedEventRunning(EventType.HYGIENE)) {
				id = mBabyCarePlus.getEventStatusInfo(EventType.HYGIENE)
						.getNowEvent().getEventID();
			}
			break;
		case DIAPER:
			intent.setClass(mContext, DiaperActivity.class);
			break;
		case OTHER:
			intent.setClass(mContext, OtherActivity.class);
			if (isHaveClickedEventRunning(EventType.OTHER)) {
				id = mBabyCarePlus.getEventStatusInfo(EventType.OTHER)
						.getNowEvent().getEventID();
			}
			break;
		case BOTTLE:
			intent.setClass(mContext, BottleActivity.class);
			if (isHaveClickedEventRunning(EventType.BOTTLE)) {
				id = mBabyCarePlus.getEventStatusInfo(EventType.BOTTLE)
						.getNowEvent().getEventID();
			}
			break;
		case VACCINATION:
			intent.setClass(mContext, VaccinationActivity.class);
			break;
		case PUMPINGMILK:
			intent.setClass(mContext, PumpingMilkActivity.class);
			if (isHaveClickedEventRunning(EventType.PUMPINGMILK)) {
				id = mBabyCarePlus.getEventStatusInfo(EventType.PUMPINGMILK)
						.getNowEvent().getEventID();
			}
			break;
		case MEDICINE:
			intent.setClass(mContext, MedicineActivity.class);
			break;
		case TEETH:
			intent.setClass(mContext, TeethActivity.class);
			break;
		default:
			// Types without a case (such as photo and voice record) get no target class, only the
			// enum ordinal under "eventType".
			bundle.putInt("eventType", eventType.ordinal());
			if (isHaveClickedEventRunning(eventType)) {
				id = mBabyCarePlus.getEventStatusInfo(eventType).getNowEvent()
						.getEventID();
			}
			break;
		}
		bundle.putInt("id", id);
		// Every event screen gets activityId VIEW_NORMAL, i.e. 1.
		bundle.putInt("activityId", VIEW_NORMAL);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Pause choice: pauses the baby's running events, reloads the cache, refreshes the
	 * notification and list, then opens the tapped type.
	 */
	private class TimeConflickPauseListener implements
			DialogInterface.OnClickListener {

		private EventType eventType;

		public TimeConflickPauseListener(EventType eventType) {
			this.eventType = eventType;
		}

		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(mContext,
					mContext.getString(R.string.running_to_pause),
					Toast.LENGTH_LONG).show();
			mDataCenter.pauseRunningEvent(mBabyID);
			mBabyCarePlus.clear();
			mBabyCarePlus.loadEventInfos();
			updateReminderInfoInStatusBar();
			mListAdapter.notifyDataSetChanged();
			clickItemsJumpStartEventPage(eventType);
		}
	}

	/**
	 * Finish choice: same order as pause, but the running events are finished instead.
	 */
	private class TimeConfilckFinishListener implements
			DialogInterface.OnClickListener {

		private EventType eventType;

		public TimeConfilckFinishListener(EventType eventType) {
			this.eventType = eventType;
		}

		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(mContext,
					mContext.getString(R.string.running_to_finish),
					Toast.LENGTH_LONG).show();
			mDataCenter.finishRunningEvent(mBabyID);
			mBabyCarePlus.clear();
			mBabyCarePlus.loadEventInfos();
			updateReminderInfoInStatusBar();
			mListAdapter.notifyDataSetChanged();
			clickItemsJumpStartEventPage(eventType);
		}
	}

	/**
	 * Leaves the running event as it is and just opens the tapped type's screen.
	 */
	private class TimeConfilckDoNothingListener implements
			DialogInterface.OnClickListener {

		private EventType eventType;

		public TimeConfilckDoNothingListener(EventType eventType) {
			this.eventType = eventType;
		}

		public void onClick(DialogInterface dialog, int which) {
			clickItemsJumpStartEventPage(eventType);
		}
	}

	/**
	 * Maps a type number to a fixed position, e.g. 16 gives 12 and 0 gives 1; unlisted numbers
	 * give 0. The last case falls out of the switch without a break, which has the same effect.
	 */
	private int setenableordiaable(int eventType) {
		int location = 0;
		switch (eventType) {
		case 0:
			location = 1;
			break;
		case 16:
			location = 12;
			break;
		case 1:
			location = 4;
			break;
		case 2:
			location = 5;
			break;
		case 4:
			location = 2;
			break;
		case 5:
			location = 3;
			break;
		case 6:
			location = 8;
			break;
		case 8:
			location = 9;
			break;
		case 7:
			location = 10;
			break;
		case 9:
			location = 6;
			break;
		case 15:
			location = 11;
			break;
		case 13:
			location = 7;
		}
		return location;
	}
}
