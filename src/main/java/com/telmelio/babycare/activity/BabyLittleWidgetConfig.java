/*
 * Lets the user set up or reconfigure a small home-screen baby widget by choosing a baby and four
 * shortcut slots. On save it writes the choices to shared preferences under keys suffixed with the
 * widget id, redraws that widget, and on the first save in the process starts a 30-second timer
 * whose handler redraws every little and full-size widget. The extras' "type" value picks the
 * mode: "UPDATE" reloads the saved baby and shortcut order, anything else starts from defaults.
 * The static selected-baby id and the static handler and flag are shared by every instance of this
 * activity in the process.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyLittleWidgetProvider;
import com.telmelio.babycareplus.widget.BabyWidgetData;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;
import com.telmelio.babycareplus.widget.BabyWidgetRefreshService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BabyLittleWidgetConfig extends Activity {
	/**
	 * Written by the baby spinner's listener and read by the save handler; being static, it keeps
	 * the last choice from any instance.
	 */
	public static int mTheSelectBabyID;
	private Spinner mSelectBabySpinner;
	
	private Button mSaveButton;
	private int mAppWidgetId;
	private DataCenter mDataCenter;
	private List<BabyInfo> mAllBabys;
	private BaseAdapter mBabyListAdapter;
	private String[] mBabyNamesStrings;
	private Bitmap[] mBabyPhotosBitmaps;
	
	private String[] mShortcutsStrings;
	private int[] mShortcutsImages;
	private Spinner mShortcut1Spinner;
	private Spinner mShortcut2Spinner;
	private Spinner mShortcut3Spinner;
	private Spinner mShortcut4Spinner;
	private Spinner mShortcut5Spinner;
	private Spinner mShortcut6Spinner;
	private Spinner mShortcut7Spinner;
	private Spinner mShortcut8Spinner;
	private BaseAdapter mShortcutsAdapter;
	private SharedPreferences mSaveData;
	/**
	 * One spinner position per shortcut slot. Each shortcut spinner listener writes its own index,
	 * and the save handler stores the whole array.
	 */
	private int[] mShortcuts;
	private Bundle mExtras;
	private Timer timer;
	/**
	 * Static, so the timer started by an earlier save posts to whichever handler the latest save
	 * created.
	 */
	private static Handler mHandler;
	/**
	 * Stays true for the life of the process, so at most one refresh timer is started per process.
	 */
	private static boolean isRunningService =false;
	private int[] mShortcutsTextIds={R.id.shortcutText1, R.id.shortcutText2, R.id.shortcutText3,R.id.shortcutText4,
			R.id.shortcutText5, R.id.shortcutText6, R.id.shortcutText7,R.id.shortcutText8};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the theme applies to the window this activity inflates.
		ThemeSettings.setTheme(this);
				
		super.onCreate(savedInstanceState);
		
		mDataCenter = new DataCenter(this);
		// The database stays open only while the baby list loads; fillBabyNameToSpinner closes it
		// after reading.
		mDataCenter.openDataBase();		
		setContentView(R.layout.select_baby_to_widget);
		
		// A widget configuration activity that ends without RESULT_OK makes the host drop the new
		// widget, so cancel is the default until a save succeeds.
		setResult(RESULT_CANCELED);
		
		mExtras = getIntent().getExtras();
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		if(judgeUpdateOrCreateWidget(mExtras)) {
			if (mExtras != null) {
				
				mAppWidgetId = mExtras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			// INVALID_APPWIDGET_ID is the default used when the launching intent carries no widget id.
			if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
				finish();
			}
			initialization();
			
			//App Widget default shortcuts, user can modify in this config view 
			mShortcuts = new int[] { 0, 1, 2, 3,
					4,5,6,7 };
			
		}
		else{
			initialization();
			// This branch runs only when extras are non-null with type "UPDATE", so mExtras is not
			// null here.
			mAppWidgetId = mExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			// For widget 17 the key is "TheSelectedBabyIDToWidget17"; a missing entry gives -1,
			// which getPositionByBabyID maps to position 0.
			mTheSelectBabyID = mSaveData.getInt("TheSelectedBabyIDToWidget"+mAppWidgetId,-1);
			mSelectBabySpinner.setSelection(getPositionByBabyID(mTheSelectBabyID));
			// The default string holds four values, and the lines below read indexes 0 to 3, so a
			// stored order needs at least four entries. A save from create mode stores all eight.
			mShortcuts = BabyWidgetData.getIntArrayByString(mSaveData.getString("ShortcutsSort"+mAppWidgetId,"0,1,2,3"));
			
		}
		mShortcut1Spinner.setSelection(mShortcuts[0]);
		mShortcut2Spinner.setSelection(mShortcuts[1]);
		mShortcut3Spinner.setSelection(mShortcuts[2]);
		mShortcut4Spinner.setSelection(mShortcuts[3]);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true (create mode) when extras are null, when "type" is absent (the null string
	 * throws and the catch keeps true), or when type is any other text. It returns false only for
	 * an exact, case-sensitive "UPDATE".
	 */
	protected Boolean judgeUpdateOrCreateWidget(Bundle extras) {
		Boolean judgeflag=true;
		try {
			if(extras!=null){
				if (extras.getString("type").contentEquals("UPDATE")) {
					judgeflag=false;
					
				}
			}
			
		} catch (Exception e) {
			// no "type" extra: treat as a new widget
		}
		return judgeflag;
	}

	/**
	 * Builds the labels "<shortcut text> 1:" to "8:" and hides slots 5 to 8, leaving four visible
	 * rows. Only the first four spinners get an adapter and a listener.
	 */
	protected void initialization() {
		//set shortcuts number on text view 
		for(int i=0 ; i<mShortcutsTextIds.length ; ++i){
			TextView mShortcutTextView=(TextView)findViewById(mShortcutsTextIds[i]);
			mShortcutTextView.setText(getResources().getString(R.string.short_cut)+" "+(i+1)+":");
			if(i>3){
				//modify text view to gone if beyond default number 
				mShortcutTextView.setVisibility(View.GONE);
			}
		}
		mShortcut1Spinner = (Spinner) findViewById(R.id.shortcutSpinner1);
		mShortcut2Spinner = (Spinner) findViewById(R.id.shortcutSpinner2);
		mShortcut3Spinner = (Spinner) findViewById(R.id.shortcutSpinner3);
		mShortcut4Spinner = (Spinner) findViewById(R.id.shortcutSpinner4);
		mShortcut5Spinner = (Spinner) findViewById(R.id.shortcutSpinner5);
		mShortcut6Spinner = (Spinner) findViewById(R.id.shortcutSpinner6);
		mShortcut7Spinner = (Spinner) findViewById(R.id.shortcutSpinner7);
		mShortcut8Spinner = (Spinner) findViewById(R.id.shortcutSpinner8);
		
		mShortcut5Spinner.setVisibility(View.GONE);
		mShortcut6Spinner.setVisibility(View.GONE);
		mShortcut7Spinner.setVisibility(View.GONE);
		mShortcut8Spinner.setVisibility(View.GONE);
		
		mSelectBabySpinner = (Spinner) findViewById(R.id.spinnerSelectBaby);		
		mSaveButton = (Button) findViewById(R.id.buttonWidgetSave);
		mSaveButton.setOnClickListener(btnSaveClick);
		
		// The baby list must load before the listener below runs, because the listener indexes
		// mAllBabys by spinner position.
		fillBabyNameToSpinner();
		fillShortcutsToSpinner();

		mSelectBabySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// The adapter lists babies in mAllBabys order, so the spinner position maps
				// straight to a list index.
				mTheSelectBabyID = mAllBabys.get(pos).getBabyID();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		mShortcut1Spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				mShortcuts[0] = pos;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mShortcut2Spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				mShortcuts[1] = pos;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mShortcut3Spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				mShortcuts[2] = pos;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mShortcut4Spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				mShortcuts[3] = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	OnClickListener btnSaveClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//store setting data to shared preferences by App Widget ID
			if (mAllBabys.size() > 0) {
				Editor editor=mSaveData.edit();
				//store the selected baby
				editor.putInt("TheSelectedBabyIDToWidget"+mAppWidgetId, mTheSelectBabyID);
				// Stored without an id suffix, so each save overwrites it with the latest
				// configured widget id.
				editor.putInt("AppWidgetID", mAppWidgetId);
				//store the shortcuts order
				editor.putString("ShortcutsSort"+mAppWidgetId, BabyWidgetData.getStringByIntArray(mShortcuts));
				//store the type of the app widget
				editor.putInt("WidgetType"+mAppWidgetId, 1);
				
				// commit writes synchronously, so the timer handler reads the new baby id when it
				// looks it up by widget id.
				editor.commit();
				
				// update little App Widget
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(BabyLittleWidgetConfig.this);
				BabyWidgetData.updateLittleWidget(
						mTheSelectBabyID, getBaseContext(),
						appWidgetManager, mAppWidgetId);

				// Update the App Widget on time
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 2 is the code the timer task puts on every message.
						if (msg.what == 2) {
		                    //update all little widgets
		                    ComponentName tempComponentName = new ComponentName(getBaseContext(), BabyLittleWidgetProvider.class);
							int[] allAppWidgetIds2 = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(tempComponentName);
							int tempBabyID = -1;
							
							for(int i=0 ; i<allAppWidgetIds2.length ; i++)
							{
								//get babyID by app widget id
								tempBabyID = mSaveData.getInt("TheSelectedBabyIDToWidget"+allAppWidgetIds2[i], -1);
								AppWidgetManager tempAppWidgetManager = AppWidgetManager.getInstance(getBaseContext());
								BabyWidgetData.updateAppWidget(tempBabyID,getBaseContext(), tempAppWidgetManager, allAppWidgetIds2[i]);
							}
							
							//update all widgets of BabyWidgetProvider
		                    ComponentName tempComponentName2 = new ComponentName(getBaseContext(), BabyWidgetProvider.class);
							int[] allAppWidgetIds3 = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(tempComponentName2);			
							
							for(int i=0 ; i<allAppWidgetIds3.length ; i++)
							{
								//get babyID by app widget id
								tempBabyID = mSaveData.getInt("TheSelectedBabyIDToWidget"+allAppWidgetIds3[i], -1);
								AppWidgetManager tempAppWidgetManager = AppWidgetManager.getInstance(getBaseContext());
								BabyWidgetData.updateAppWidget(tempBabyID,getBaseContext(), tempAppWidgetManager, allAppWidgetIds3[i]);
							}							

						}
						super.handleMessage(msg);
					}
				};

				// Only the first save starts the refresh timer; later saves go on to the result.
				if (!isRunningService) {
					// A non-daemon timer; delay 0 and a period of 30000 ms give a first refresh at
					// once and then one every 30 seconds.
					timer = new Timer(false);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 2;
							mHandler.sendMessage(message);
						}
					}, 0, 30000L);
					isRunningService = true;
					// Tells the refresh service that periodic refreshing is already running.
					BabyWidgetRefreshService.changedRunningServiceState(true);
				}
				// Only create mode returns RESULT_OK with the widget id; update mode keeps the
				// cancelled result set in onCreate.
				if (judgeUpdateOrCreateWidget(mExtras)) {
					// return create result when App Widget created
					Intent resultValue = new Intent();
					resultValue.putExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							mAppWidgetId);
					setResult(RESULT_OK, resultValue);
				}

				finish();

			} else {
				// Show no baby prompt when babys recodes is 0
				Toast.makeText(BabyLittleWidgetConfig.this,
						getString(R.string.no_baby_prompt_of_widget),
						Toast.LENGTH_LONG).show();
			}

		}
	};
	
	/**
	 * Linear search that returns the first matching position. It returns 0 when the id is absent
	 * or the list is empty, so an unknown id selects the first baby.
	 */
	protected int getPositionByBabyID(int mBabyID){
		int position=0;
		for(int j=0;j<mAllBabys.size();j++){
			if(mBabyID==mAllBabys.get(j).getBabyID()){
				position=j;
				break;
			}
		}
		return position;
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate again, even though fillBabyNameToSpinner has
		// already closed it.
		mDataCenter.closeDataBase();
		super.onDestroy();
	}
	
	private void fillShortcutsToSpinner() {
		// SHORTCUTS_STRINGS holds resource ids, and each is resolved to display text here. The
		// spinner count equals the number of these entries.
		mShortcutsStrings = new String[BabyWidgetData.SHORTCUTS_STRINGS.length];
		for(int i=0 ; i<mShortcutsStrings.length ; ++i)
		{
			mShortcutsStrings[i]=getBaseContext().getString(BabyWidgetData.SHORTCUTS_STRINGS[i]);
		}
		mShortcutsImages = BabyWidgetData.SHORTCUTS_IMAGES;
		
		// One adapter serves all four shortcut spinners. getItem and getItemId return placeholders
		// because the listeners only use the position.
		mShortcutsAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return mShortcutsStrings.length;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View arg1, ViewGroup arg2) {
				LinearLayout linear = new LinearLayout(
						BabyLittleWidgetConfig.this);
				// Horizontal: icon on the left, label to the right.
				linear.setOrientation(LinearLayout.HORIZONTAL);
				linear.setGravity(Gravity.CENTER_VERTICAL);
				linear.setPadding(2, 2, 2, 2);

				// ImageView
				ImageView imageView = new ImageView(
						BabyLittleWidgetConfig.this);
				// If the image array is shorter than the string array, the index error is caught
				// and a bullet icon is shown instead.
				try {
					imageView.setImageResource(mShortcutsImages[position]);
				} catch (Exception e) {
					imageView
							.setImageResource(R.drawable.ic_growth_bullet);
				}

				linear.addView(imageView);

				TextView shortcutName = new TextView(
						BabyLittleWidgetConfig.this);

				shortcutName.setText(mShortcutsStrings[position]);
				shortcutName.setTextSize(19);
				shortcutName.setTextColor(Color.BLACK);

				linear.addView(shortcutName);

				return linear;
			}
		};
	
		mShortcut1Spinner.setAdapter(mShortcutsAdapter);
		mShortcut2Spinner.setAdapter(mShortcutsAdapter);
		mShortcut3Spinner.setAdapter(mShortcutsAdapter);
		mShortcut4Spinner.setAdapter(mShortcutsAdapter);
	}
	
	private void fillBabyNameToSpinner() {
		// When the list is null or empty, no adapter is set and the name and photo arrays stay
		// null.
		mAllBabys = mDataCenter.getAllBabyInfo();

		if (mAllBabys != null && mAllBabys.size() > 0) {

			mBabyNamesStrings = new String[mAllBabys.size()];
			mBabyPhotosBitmaps = new Bitmap[mAllBabys.size()];

			for (int i = 0; i < mAllBabys.size(); i++) {
				BabyInfo baby = mAllBabys.get(i);
				mBabyNamesStrings[i] = baby.getBabyName();

				// Every photo is loaded up front, so getView only reads from the array.
				mBabyPhotosBitmaps[i] = BabyWidgetData.getBabyPhoto(baby, BabyLittleWidgetConfig.this);
			}

			mBabyListAdapter = new BaseAdapter() {

				@Override
				public int getCount() {
					return mAllBabys.size();
				}

				@Override
				public Object getItem(int arg0) {
					return null;
				}

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public View getView(int position, View arg1, ViewGroup arg2) {
					LinearLayout linear = new LinearLayout(
							BabyLittleWidgetConfig.this);
					linear.setOrientation(LinearLayout.HORIZONTAL);
					linear.setGravity(Gravity.CENTER_VERTICAL);
					linear.setPadding(5, 5, 5, 5);

					// ImageView
					ImageView imageView = new ImageView(
							BabyLittleWidgetConfig.this);
					// A lookup that throws falls back to the divider drawable.
					try {
						imageView
								.setImageBitmap(mBabyPhotosBitmaps[position]);
					} catch (Exception e) {
						imageView
								.setImageResource(R.drawable.action_bar_divider);
					}

					linear.addView(imageView);

					TextView babyName = new TextView(
							BabyLittleWidgetConfig.this);

					// The leading spaces separate the name from the photo.
					babyName.setText("   "
							+ mBabyNamesStrings[position]);
					babyName.setTextSize(20);
					babyName.setTextColor(Color.BLACK);

					linear.addView(babyName);

					return linear;
				}
			};

			mSelectBabySpinner.setAdapter(mBabyListAdapter);

		}
		// The babies are now held in mAllBabys, so nothing below needs the database.
		mDataCenter.closeDataBase();
	}
}
