/*
 * Main screen of the baby-care app. onCreate loads preferences, opens the DataCenter database,
 * prepares the AWS client, and picks the current baby from launch extras. On an empty database it
 * inserts a default baby and offers a restore or profile setup. It then starts the widget refresh
 * service and builds action-bar list navigation over the babies. The current baby ID lives in
 * shared preferences under BabyCarePlus.BABY_ID, where several methods re-read it, and 0 means
 * there is no baby. onResume rebuilds the tab pager each time, and a double back press exits
 * through remembered choices or an ExitDialog. The static BabyCarePlus.isMainBackClick flag
 * decides whether onDestroy also writes an automatic backup.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobilehelper.auth.IdentityManager;
import com.telmelio.babycare.dialog.ExitDialog;
import com.telmelio.babycare.dialog.FolderPicker;
import com.telmelio.babycare.provider.ActionBarSpinnerAdapter;
import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.ViewPageAdapter;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.RateAppInMarket;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetRefreshService;
import com.telmelio.util.AlarmAlertWakeLock;
import com.telmelio.util.FileUtils;
import com.telmelio.util.Log;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class BabyCareMain extends AppCompatActivity {

    private Activity mActivity;
    private Context mContext;
    private BabyInfo mBabyInfo;
    /**
     * ID of the baby shown on this screen; 0 is treated as no baby throughout, and reads from
     * preferences default to 1.
     */
    private int mBabyID;
    /**
     * Skin index stored in preferences under the baby ID as a string key, e.g. key "3" for baby 3;
     * passed to ThemeSettings and ExitDialog.
     */
    private int mBabySkin;
    private SharedPreferences mSharedPreferences;
    private ViewPager mPager;
    private TabPageIndicator mPageIndicator;
    private ViewPageAdapter mViewPageAdapter;
    private DataCenter mDataCenter;
    private String mImgUri;
    public static String mRestorePath;
    public static String mBackupPath;
    private ActionBarSpinnerAdapter actionBarSpinnerAdapter;
    /**
     * Baby IDs in navigation-list order; itemPosition indexes it, so ids [1, 3, 4] map row 1 to
     * baby 3.
     */
    private ArrayList<Integer> ids;
    /**
     * -1 until the first baby-row callback from the navigation list; that first callback is
     * swallowed so setting up the action bar does not switch babies.
     */
    private int mPosition = -1;
    private ApplicationInfo mAppInfo;
    private BabyCarePlus mBabyCarePlus;
    private final static String LOG_TAG = "BabyCareMain";
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms exits.
     */
    private long mExitTime;
    private CheckBox checkBoxSend;
    public static final String INSTALL_TIME = "install_time";
    private EditText mTxtPath;
    private Button mBrowse;
    private TextView mDescription;
    private FolderPicker mFolderDialog;
    /**
     * Dialog IDs passed to showDialog and handled in onCreateDialog.
     */
    private final int TIPS = 1;
    private final int FIRST_USE = 2;
    private final boolean mReminder = false;
    private DialogInterface.OnClickListener mListener;
    /**
     * Set in onResume and used by dataBackup, so a database backup needs onResume to have run
     * first.
     */
    BabyCareSQLiteOpenHelper mDatabaseHelper;
    private boolean isRememberMe = false;
    private boolean isBackgroundServiceStopMe = false;
    private SharedPreferences.Editor editor = null;
    private SharedPreferences.Editor secretEditor = null;
    private SharedPreferences saveData;
    private SharedPreferences secretSaveData;
    Long test_time;

    /**
     * Runs setup in a fixed order: theme, layout, preferences, database, cloud client, baby
     * selection from extras, first-use and upgrade checks, widget service, then the action bar,
     * which needs the baby list those steps may have filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        test_time = System.currentTimeMillis();
        mContext = this;
        mActivity = this;
        // Applied before super.onCreate and setContentView so the chosen theme is already in
        // effect when the layout is inflated.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Mode 0 is MODE_PRIVATE, so saveData below opens this same preferences file.
        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID), 0);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
        secretSaveData = getSharedPreferences(BabyCarePlus.SECRET_PREFS_NAME, MODE_PRIVATE);
        editor = saveData.edit();
        secretEditor = secretSaveData.edit();

        // The database stays open for the activity's lifetime and is closed first thing in
        // onDestroy.
        mDataCenter = new DataCenter(mActivity);
        mDataCenter.openDataBase();
        // If the lookup fails, mAppInfo stays null.
        try {
            mAppInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The client must be initialized before defaultMobileClient is asked for its
        // IdentityManager.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

        identityManager = AWSMobileClient.defaultMobileClient()
                .getIdentityManager();

        // Extras arrive when the screen is opened from a reminder or a widget. With an active
        // reminder, "lastreminderid" becomes the current baby. A widget's saved baby, written
        // later, overrides it.
        if(bundle != null){
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if(mDataCenter.isThereActiveReminder()){
                editor.putInt(BabyCarePlus.BABY_ID, bundle.getInt("lastreminderid",1));
            }else{
                Log.v("this is no active reminder");
            }
            // Without a widget extra the ID is -1, so the key read is
            // "TheSelectedBabyIDToWidget-1", which normally yields -1 and changes nothing.
            int widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            int lastBabyId = mSharedPreferences.getInt(
                    "TheSelectedBabyIDToWidget" + widgetId, -1);
            if(lastBabyId != -1){
                editor.putInt(BabyCarePlus.BABY_ID, lastBabyId);
            }
            // commit writes synchronously, so the re-read just below sees the new ID.
            editor.commit();
        }

        mBabyCarePlus = (BabyCarePlus) getApplicationContext();

        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        if(mBabyID != 0){
            // The finally block runs the tips and reminder-type checks even if the first-use check
            // throws; the exception still propagates afterwards.
            try{
                judgeHadDataWhenRestore();
            }finally{
                showTipsDialog();//only showed in the first use after upgrading
                judgeHaveInsertAllReminderTypes();

                mBabyCarePlus.closeHadPassedReminder();
            }
        }
        // check activate times
        RateAppInMarket.app_launched(this);

         // From API 26 a background start of a plain service is restricted, so
         // startForegroundService is used, and Android then requires the service to call
         // startForeground soon after.
         Intent intentWidget = new Intent(this, BabyWidgetRefreshService.class);
         if(Build.VERSION.SDK_INT < 26) {
             startService(intentWidget);
         }else{
             mContext.startForegroundService(intentWidget);
         }
        // Runs after the first-use check so a default baby inserted there is already in the
        // navigation list.
        initActionBar();
        
        // With && short-circuiting, isFirstInstall, which records the install time, is only
        // evaluated when no shortcut was found.
        if(!isAddShortCut()&&isFirstInstall()){
            Log.e("--------BabyCareMain---------"+isFirstInstall());
            addShortCut();
        }
    }

    /**
     * Uses the current time as the default: if INSTALL_TIME is absent, getLong returns that same
     * value, so the times match, the time is stored and true is returned. Once stored, the saved
     * value differs from the clock, so later calls return false.
     */
    public Boolean isFirstInstall(){

        long installTime = System.currentTimeMillis();
        long time = mSharedPreferences.getLong(INSTALL_TIME,installTime);
        if( time == installTime){
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(INSTALL_TIME,installTime);
            editor.commit();
            return true;
        }else{
            return false;
        }

    }

    //check if the shortcut has already been added
    public boolean isAddShortCut(){
        // Looks for a row titled with the app name in the launcher2 favorites provider. A null
        // cursor, as from a launcher without this provider, counts as no shortcut.
        String AUTHORITY = "com.android.launcher2.settings";
        String SHORTCUT_URI = "content://" + AUTHORITY + "/favorites?notify=true";
        Uri CONTENT_URI = Uri.parse(SHORTCUT_URI);

        String[] projection = new String[] {"title", "iconResource"};
        String selection ="title=?";
        String[] selectionArgs = new String[] { getString(R.string.app_name) };
        Cursor cursor = getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, null);
        // The cursor is closed on both return paths.
        if(cursor != null && cursor.getCount()>0){
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    //Add shortcut to the desktop
    public void addShortCut(){
        // Asks the launcher by broadcast to create a home-screen shortcut that opens BabyCareMain,
        // with the app name and launcher icon; "duplicate" false asks it not to add a second copy.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //whether repeat allowed
        addShortcutIntent.putExtra("duplicate", false);
        //Shortcut name
        String title = this.getResources().getString(R.string.app_name);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        //Shortcut picture
        Context context = this.getApplicationContext();
        Intent.ShortcutIconResource iconRes =
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_babycare);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        Intent startActivityIntent = new Intent( context, BabyCareMain.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startActivityIntent);
        sendBroadcast(addShortcutIntent);
    }
    
    /**
     * Sets list navigation with the baby spinner adapter and selects the current baby.
     * setListNavigationCallbacks comes before setSelectedNavigationItem, so the first selection
     * reaches the listener and is skipped there through mPosition.
     */
    private void initActionBar(){
        actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(this, new ArrayList<>());

        final ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ThemeSettings.setActionBarBackground(actionBar, mBabySkin, this);
        getSupportActionBar().setListNavigationCallbacks(actionBarSpinnerAdapter,
                new ActionBarNavigationItemSelected());
        // check if there is a baby or no
        ids = mDataCenter.getAllBabyIDs();
        if(mBabyID != 0) {
            // Maps the baby ID to its row, e.g. ids [1, 3, 4] and baby 3 select row 1.
            getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
            changeBabyIcon(mBabyID);
        } else {
            getSupportActionBar().setSelectedNavigationItem(0);
            changeBabyIcon(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the spinner rows after a configuration change.
        actionBarSpinnerAdapter.notifyDataSetChanged();
    }
    
    /**
     * Resolves the icon path for a baby; it stays set only if the file exists. ID 0, a missing
     * file or any lookup failure pass a null path to the adapter's getBabyImage.
     */
    public void changeBabyIcon(int id){
        if (id != 0) {
            mBabyInfo = mDataCenter.getBabyInfoByID(id);
            try {
                File file = new File(mBabyInfo.getImgUri());
                if (file.exists()) {
                    mImgUri = mBabyInfo.getImgUri();
                } else {
                    mImgUri = null;
                }
            } catch (Exception e) {
                mImgUri = null;
            }
        } else {
            mImgUri = null;
        }
        Bitmap bitmap = actionBarSpinnerAdapter.getBabyImage(mImgUri);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        getSupportActionBar().setIcon(bd);
    }

    /**
     * "is_update" holds the last version code seen. Fresh installs read 0, so they see tips too.
     * onCreate calls this before judgeHaveInsertAllReminderTypes stores the new version, so the
     * comparison uses the old value.
     */
    private void showTipsDialog(){
        if (mSharedPreferences.getInt("is_update", 0) < PublicFunction
                .getApplicationVersionCode(BabyCareMain.this)){
            showDialog(TIPS);
        }
    }

    /**
     * Finishes every non-null activity in ThemeSettings.activityList and empties the list; it
     * starts nothing itself, so callers launch the new screen.
     */
    public static void restartBabyCareMain() {
        int size = ThemeSettings.activityList.size();
        for (int i = 0; i < size; i++) {
            if (ThemeSettings.activityList.get(i) != null) {
                ((Activity)ThemeSettings.activityList.get(i)).finish();
            }
        }
        ThemeSettings.activityList.clear();//structure to delete all
    }

    /**
     * Always asks BabyCarePlus to add lost reminders, then compares versions. E.g. stored 5000 and
     * current 5300: the reminder names are fixed because 5000 < 5288, 5300 is stored and false
     * returned; the next launch matches and returns true. A missing value reads -1, which also
     * triggers the rename.
     */
    private boolean judgeHaveInsertAllReminderTypes(){
        int currentVersion = PublicFunction.getApplicationVersionCode(BabyCareMain.this);
        int previousVersion = mSharedPreferences.getInt("is_update", -1);
        mBabyCarePlus.judgeShouldInsertReminderWhichLost();
        if(previousVersion == currentVersion){
            return true;
        }else {
            updateSomeReminderWrongName(previousVersion);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("is_update", currentVersion);
            editor.commit();
        }
        return false;
    }

    private void updateSomeReminderWrongName(int previousVersion){
        // Versions below 5288 get reminders 8 and 9 renamed to localized names, e.g. the
        // vaccination string plus a space plus the reminder string.
        if(previousVersion < 5288){
            mDataCenter.updateSomeWrongReminderName(8,
                    getString(R.string.vaccination) + " " + getString(R.string.reminder));
            mDataCenter.updateSomeWrongReminderName(9,
                    getString(R.string.pumping_milk) + " " + getString(R.string.reminder));
        }
        
    }

    /**
     * Releases the screen wake lock taken in onResume under the same "keep_screen_on" setting.
     */
    @Override
    protected void onPause() {
        if (Log.LOG_ENABLE){
            Log.v("BabyCare.onPause()");
        }
        super.onPause();
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            AlarmAlertWakeLock.release();
        }
    }

    /**
     * Wires the pager, adapter and tab indicator on every resume rather than once in onCreate,
     * restores the last tab, and reloads the current baby's data and age line.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPager = (ViewPager) findViewById(R.id.pager);
        ThemeSettings.setPagerBackground(mContext, mPager);
        mViewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mViewPageAdapter);

        mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPageIndicator.setViewPager(mPager);
        ThemeSettings.setIndicatorBackground(mContext, mPageIndicator);

        // Last selected tab, saved by pageChangeListener; 0 opens the first tab.
        int Num = mSharedPreferences.getInt("num", 0);
        mPager.setCurrentItem(Num);

        mPageIndicator.setCurrentItem(Num);
        mPageIndicator.setOnPageChangeListener(pageChangeListener);
        Log.e("BabyCareMain OnResume");
        // Reuses the helper DataCenter shares when there is one, else creates a new one for this
        // activity.
        if(DataCenter.getSQLITE_OPENHELPER() == null)
            mDatabaseHelper = new BabyCareSQLiteOpenHelper(this);
        else
            mDatabaseHelper = DataCenter.getSQLITE_OPENHELPER();
        // Paired with the release in onPause.
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            AlarmAlertWakeLock.acquireScreenWakeLock(this);
        }

        int babyCount = mDataCenter.getBabyCount();
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        // With no babies the skin falls back to 0 and no records or events are loaded.
        if (babyCount > 0) {
            mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID), 0);
            mBabyInfo = mDataCenter.getBabyInfoByID(mBabyID);
            mDataCenter.getLatestLifeRecords(mBabyID);
            mBabyCarePlus.clear();
            mBabyCarePlus.loadEventInfos();
        } else {
            mBabySkin = 0;
        }
        TextView babyAge = (TextView) findViewById(R.id.baby_day);
        Calendar birthday = Calendar.getInstance();
        // The age text is built from the stored birth date up to now and rendered as HTML.
        if (mBabyID != 0) {
            birthday.setTimeInMillis(mDataCenter.getBabyInfoByID(mBabyID).getBirthDate());
            babyAge.setText(Html.fromHtml(
                    PublicFunction.getBabyAgeInfo(1, this, birthday, Calendar.getInstance(), 2)));
        }
       

    }
    /**
     * Returns false when any baby exists. Otherwise it inserts a default baby with ID 1, born now,
     * makes it current with skin 0 and returns true.
     */
    private boolean judgeHadDataWhenRestore(){
        int babyNumber = mDataCenter.getBabyCount();
        if(babyNumber>0){
            return false;
        }else{//if this is the first use,open the dialog to set baby or auto restore
            Calendar birth = Calendar.getInstance();
            BabyInfo baby = new BabyInfo(1,
                    mContext.getString(R.string.baby_name),
                    birth.getTimeInMillis(),
                    EnumManager.Gender.BOY,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    "",
                    0f,
                    0f,
                    "",
                    TimeZone.getDefault().getID(),
                    null,
                    null,
                    EnumManager.RecordStatus.NORMAL,
                    Calendar.getInstance().getTimeInMillis());
            mDataCenter.insertBabyInfo(baby);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            mBabyID = 1;
            editor.putInt(String.valueOf(mBabyID),0);
            editor.putInt(BabyCarePlus.BABY_ID, mBabyID);
            editor.commit();
            // Either a manual backup database or an auto-restore file found on storage, with a
            // version code above 4281, leads to RestoreActivity flagged "isFirst". Otherwise the
            // FIRST_USE dialog asks for a profile.
            File dbFileInSd = FileUtils.getDBInSd(mContext);// get the path of the database backup on the SD card
            File autoRestored = mDataCenter.getAutoDbInSd();//get the path of auto restored data
            if(((dbFileInSd != null && dbFileInSd.exists()) ||(autoRestored != null && autoRestored.exists()))
                    &&PublicFunction.getApplicationVersionCode(BabyCareMain.this) > 4281){
                Intent restoreActivity = new Intent();
                restoreActivity.setClass(BabyCareMain.this, RestoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFirst", true);
                restoreActivity.putExtras(bundle);
                startActivity(restoreActivity);
            }else{
                showDialog(FIRST_USE);
            }
            // Reads back the 0 just written.
            mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID),0);
            return true;
            
        }
    }
    /**
     * Only onPageSelected acts: it saves the tab into "num", which onResume uses to reopen the
     * same tab.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("num", position);
            editor.commit();

        }
    };

    /**
     * Legacy managed dialogs: the framework calls this once per ID on the first showDialog and
     * reuses the dialog afterwards. Unknown IDs return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (BabyCarePlus.ENABLE_DEBUG)
            Log.v("BabyCareMain.onCreateDialog()");
        switch (id) {
            case TIPS: {
                AlertDialog.Builder builder;
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(LAYOUT_INFLATER_SERVICE);
                // The tips text and the contact line are both string resources rendered as HTML.
                View layout = inflater.inflate(R.layout.tips, null);
                TextView textView = null;
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        R.style.BlackDialogTheme));
                builder.setView(layout);
                builder.setTitle(R.string.app_name);
                builder.setIcon(R.drawable.ic_avatar);
                builder.setNegativeButton(getString(R.string.ok),
                        new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                textView = (TextView) layout.findViewById(R.id.tips_content);
                textView.setText(Html.fromHtml(getString(R.string.tips_content)));
                textView = (TextView) layout.findViewById(R.id.contactUs);
                textView.setText(Html.fromHtml(getString(R.string.contact)));
                return builder.create();
            }
            case (FIRST_USE): {
                // OK opens BabyInfoEdit in update mode so the default baby's profile can be filled
                // in.
                AlertDialog.Builder pref_builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.first_use_prompt)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    Intent setBabyProfile = new Intent(BabyCareMain.this,
                            BabyInfoEdit.class);
                    setBabyProfile.putExtra(BabyCarePlus.IS_UPDATE, true);
                    startActivity(setBabyProfile);
                });
                return pref_builder.create();
            }
        }
        return null;
    }

    /**
     * Rows past the baby count are actions. With 3 babies, itemPosition 3 gives position 4 = n+1,
     * which adds a baby; itemPosition 4 gives position 5 = n+2, which edits the current baby.
     * Lower rows select a baby.
     */
    public class ActionBarNavigationItemSelected implements ActionBar.OnNavigationListener {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
            int length = mDataCenter.getAllBabyInfo().size();
            int position = itemPosition + 1;
            Bundle bundle = new Bundle();
            // With no current baby, n is forced to 1: position 1 only shows the "no baby" toast, 2
            // adds a baby and 3 refuses to edit.
            if (position > length) {
                int n = length;
                if (mBabyID == 0) {
                    n = 1;
                    if(position == 1) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_baby),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                if(position == n + 1) {
                    Intent data = new Intent(BabyCareMain.this, BabyInfoEdit.class);
                    bundle.putBoolean(BabyCarePlus.IS_UPDATE, false);
                    data.putExtras(bundle);
                    startActivity(data);
                } else if (position == n + 2) {
                    Intent setBabyProfile = new Intent(BabyCareMain.this, BabyInfoEdit.class);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Cleared before editing so the edit screen starts with "isDrop_image_uri"
                    // false.
                    editor.putBoolean("isDrop_image_uri", false);
                    editor.commit();
                    setBabyProfile.putExtra(BabyCarePlus.IS_UPDATE, true);
                    setBabyProfile.putExtra(BabyCarePlus.BABY_ID, mBabyID);
                    if (mBabyID != 0) {
                        startActivity(setBabyProfile);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_baby),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Moves the selection back to the current baby so an action row does not stay
                // selected. If this is reported back to the listener, it reaches the equal-ID case
                // below, which only refreshes the icon.
                if (mBabyID != 0) {
                    getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
                } else {
                    getSupportActionBar().setSelectedNavigationItem(0);
                }
            } else {
                if (mPosition == -1) {
                    // ignore the initial selection made while setting up the action bar
                    mPosition = position;
                    return false;
                }
                // Choosing the baby already shown only refreshes the icon.
                if (mBabyID == ids.get(itemPosition)){
                    changeBabyIcon(ids.get(itemPosition));
                    return false;
                }
                // A different baby: the listed activities are finished, the new ID and
                // "is_changed_baby" are committed, then a new BabyCareMain starts and reads them
                // in onCreate.
                restartBabyCareMain();
                changeBabyIcon(ids.get(itemPosition));
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(BabyCarePlus.BABY_ID, ids.get(itemPosition));
                editor.putBoolean("is_changed_baby", true);
                editor.commit();
                // relaunch the main screen for the selected baby
                Intent intent = new Intent();
                intent.setClass(BabyCareMain.this, BabyCareMain.class);
                startActivity(intent);
            }
            Log.i("ActionBar Navigation on click", String.valueOf(itemPosition));
            return false;
        }
    }

    /**
     * Every item also falls through to the superclass after its own handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_settings: {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Marks that SetEventSequenceActivity was opened from the main screen.
                editor.putBoolean(BabyCarePlus.IS_FROM_MAIN_ACTIVITY, true);
                editor.commit();
                intent = new Intent(this, SetEventSequenceActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_schedular:
                intent = new Intent(this, Schedular.class);
                startActivity(intent);
                break;
            case R.id.menu_data_backup:
                // Backup and recovery share one activity; recovery passes action_type 2, and
                // performAutoBackup uses 3.
                intent = new Intent(this, BackupRestoreActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_data_recovery:
                intent = new Intent(this, BackupRestoreActivity.class);
                intent.putExtra("action_type", 2);
                startActivity(intent);
                break;
            case R.id.menu_cloud_synchronize:
                try {
                    // Any exception while looking up the current Cognito user, such as having
                    // none, opens the login screen. Otherwise authenticationHandler receives the
                    // session result.
                    username = AppHelper.getCurrUser();
                    user = AppHelper.getPool().getUser(username);
                    user.getSessionInBackground(authenticationHandler);
                }catch (Exception e){
                    intent = new Intent(this,CloudLoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.baby_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes the database, then, if a baby exists, may write an automatic backup. "auto_backup"
     * selects the interval: 0 disables it and the default 2 means 24 hours. E.g. value 3 gives 12
     * hours, so a backup older than 12 × 3600 × 1000 = 43,200,000 ms is replaced.
     */
    @Override
    protected void onDestroy() {
        mDataCenter.closeDataBase();
        Log.e("this is babycare main onDestroy");
        if (mBabyID == 0) {
            super.onDestroy();
            return;
        }

        int interval = mSharedPreferences.getInt("auto_backup", 2);
        if (interval != 0) {
            // If the storage root is missing or unreadable, a toast is shown instead of a backup.
            File fileTmp = new File(FileUtils.getStoragePath(mContext, true));
            if (!fileTmp.exists() || !fileTmp.canRead()) {
                Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            } else {// storage is available
                String path = FileUtils.getStoragePath(mContext, true)+"/BabyCareData/autobackup/BabyCare.db";
                File fileBackup = new File(path);
                // Together with the inner test, a backup is written only while
                // BabyCarePlus.isMainBackClick is false and the file is either missing or older
                // than the interval. onKeyDown clears the flag on any key press, and the exit
                // dialog or the remembered exit sets it back to true so that its own backup choice
                // replaces this one.
                if (!fileBackup.exists() && !BabyCarePlus.isMainBackClick
                        || fileBackup.exists()) {   // automatic backup once the interval
                    // (in hours, see getAutoBackupTime) has passed
                    long lastTime = fileBackup.lastModified();
                    long curTime = Calendar.getInstance().getTimeInMillis();
                    if (!fileBackup.exists()
                            || (curTime - lastTime > (long) getAutoBackupTime(interval) * 3600 * 1000
                            && !BabyCarePlus.isMainBackClick)) {
                        File driver = new File(FileUtils.getStoragePath(BabyCareMain.this, true));
                        if (driver.exists() && driver.canWrite()) {
                            String saveFile = Environment.getExternalStorageDirectory().toString() + "/BabyCareData/autobackup";
                            try {
                                dataBackup(saveFile, true, true, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // Left true after every destroy that gets this far, so the next onDestroy backs up only if
        // a key press in between cleared the flag.
        BabyCarePlus.isMainBackClick = true;
        super.onDestroy();
    }
    
    /**
     * Creates the storage root if needed and, only when it is writable, backs up what the flags
     * select. The database goes through mDatabaseHelper to the "BabyCare.db" file from FileUtils.
     * The settings file and the baby's picture are copied to files that DataCenter derives from
     * path with kinds 1 and 2.
     */
    public void dataBackup(String path, boolean flagSettings,
        boolean flagPicture,boolean flagDB) throws IOException{
        ArrayList<Uri> uris = new ArrayList<Uri>();
        File driver = new File(FileUtils.getStoragePath(mContext, true));
        if (!driver.exists()) {
            driver.mkdirs();
        }
        if (driver.canWrite()) {     
            if(flagDB){
                File dbDataFile = FileUtils.getDBInData(mContext);// get the path of current data database
                File autoRestore = FileUtils.getDBfileInSd(mContext, "BabyCare.db");
                if (dbDataFile.exists()) {
                    // Needs mDatabaseHelper, which onResume sets.
                    mDatabaseHelper.backupDatabase(false,null,dbDataFile.toString(),autoRestore.toString());
                    Toast.makeText(this, R.string.success,
                            Toast.LENGTH_LONG).show();
                    uris.add(Uri.fromFile(autoRestore));
                }
            }
            if (flagSettings) {// setting config
                File fileTmp;
                fileTmp = FileUtils.getSettingConfigDataInData(mContext);
                File srcFile = mDataCenter.getDBfileInSd(path, 1);
                if (fileTmp.exists()) {// struc: copy to file in sdcard
                    if (srcFile != null) {
                        mDataCenter.copyFile(fileTmp, srcFile);
                        uris.add(Uri.fromFile(srcFile));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.featuresettings)
                                    + " " + getString(R.string.file_not_exist),
                            Toast.LENGTH_SHORT).show();
                }
            }
            if (flagPicture) {// picture
                // Recreated only when missing, because the picture lookup goes through DataCenter.
                if(mDataCenter == null)
                    mDataCenter = new DataCenter(this);
                BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyID);
                Log.v("picture" + babyInfo.getImgUri());
                File fileTmp = null;
                String url =null;
                url=babyInfo.getImgUri();// copy picture
                // A null image path leaves fileTmp null and shows the "file not exist" toast for
                // the baby icon.
                if ( url != null){
                    fileTmp = new File(url);// current picture saved in icon
                }
                if (fileTmp != null) {
                    File srcFile = mDataCenter.getDBfileInSd(path, 2);
                    mDataCenter.copyFile(fileTmp, srcFile);
                    uris.add(Uri.fromFile(srcFile));
                } else {
                    Toast.makeText(
                            this,
                            getString(R.string.baby_icon) + " "
                                    + getString(R.string.file_not_exist),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // if the auto time passed,automatic backup====================================================
    private void performAutoBackup() {
        // The backup itself runs in BackupRestoreActivity, selected by action_type 3.
        Intent backupActivity = new Intent(this, BackupRestoreActivity.class);
        backupActivity.putExtra("action_type", 3);
        startActivity(backupActivity);
    }

    // get the time interval in hours
    private int getAutoBackupTime(int which){
        // Maps the "auto_backup" choice to hours: 1 → 48, 2 → 24, 3 → 12, 4 → 6. Any other value
        // gives 0, so in onDestroy an existing backup of any age counts as expired.
        int time = 0;
        switch (which){
            case 1:
                time = 48;
                break;
            case 2:
                time = 24;
                break;
            case 3:
                time = 12;
                break;
            case 4:
                time = 6;
                break;
            default:
                break;
        }
        return time;
    }
    //automatically close the background service====================================================
    private void stopBackgroundService(){
        // Stops the widget refresh service started in onCreate and cancels every notification this
        // app has posted.
        Intent service = new Intent(BabyCareMain.this,BabyWidgetRefreshService.class);
        stopService(service);
        NotificationManager mNMgr = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNMgr.cancelAll();
    }

    //override the return key======================================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key clears isMainBackClick. Menu goes to the superclass, and every other key is
        // consumed by returning true. Back needs two presses within 2000 ms: presses at 10,000 and
        // 11,500 exit, while a second press at 12,500 only shows the toast again.
        Log.i("main Activity onKeyDown", "onKeyDown");
        BabyCarePlus.isMainBackClick = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.is_exit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return true;
            }
            // With "RememberMe" set, the saved service and auto-backup choices apply without a
            // dialog; this path leaves reminders as they are.
            isRememberMe = mSharedPreferences.getBoolean("RememberMe", false);
            if(isRememberMe) {// exit with the remembered choices
                isBackgroundServiceStopMe = mSharedPreferences.getBoolean("background_service_stop", false);
                if(isBackgroundServiceStopMe){
                    stopBackgroundService();
                }
                if (mSharedPreferences.getBoolean("is_auto_back",true)) {
                    performAutoBackup();
                }
                // As on the dialog path, onDestroy then runs no second backup.
                BabyCarePlus.isMainBackClick = true;
                finish();
            }else{
                // The dialog starts from the saved auto-start state. Its callback saves the new
                // state, resets "historymianpageNum" to 1 and disables the baby's reminders. It
                // then runs the chosen backup and service stop, finishes the listed activities and
                // this one.
                ExitDialog exitDialog = new ExitDialog(BabyCareMain.this, mBabyID, mBabySkin);
                exitDialog.setAutoStartup(mSharedPreferences.getBoolean(
                        "auto_start_status", true)); // get the auto startup status
                exitDialog.setCallback((dialog, checked, autoBack, isStopService) -> {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("auto_start_status", checked); // save to shared preferences
                    editor.putInt("historymianpageNum", 1);
                    editor.commit();
                    mDataCenter.disableAllReminder(mBabyID); // disable the status of events
                    if(autoBack) {
                        performAutoBackup(); // automatic backup
                    }
                    if(isStopService){
                        stopBackgroundService();
                    }
                    BabyCarePlus.isMainBackClick = true;
                    restartBabyCareMain();
                    finish();
                });
            }
        }
        return true;
    }

    /**
     * Set when cloud sync is chosen from the menu.
     */
    private CognitoUser user;
    private String username;
    /**
     * Assigned in onCreate from the AWS mobile client.
     */
    private IdentityManager identityManager;

    /**
     * Receives the result of getSessionInBackground for the cloud sync menu item.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            // A valid session opens the cloud backup and restore screen.
            Intent useSuccessIntent = new Intent(BabyCareMain.this, CloudBackupAndRestoreActivity.class);
            startActivity(useSuccessIntent);
        }

        // Being asked for credentials means no usable cached session, so it is routed to
        // onFailure, which opens the login screen and ignores the exception passed.
        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            // failure
            onFailure(null);
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
        }

        @Override
        public void onFailure(Exception e) {
            Intent loginActivity = new Intent(BabyCareMain.this, CloudLoginActivity.class);
            startActivity(loginActivity);
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {

        }
    };
}
