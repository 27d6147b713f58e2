/*
 * Shows one baby's growth records (weight, height, head size) as a list, and lets the user add,
 * edit, share, delete and re-sort them or switch to the chart screens. onCreate picks the selected
 * baby from shared preferences, using a per-widget baby ID when an appWidgetId extra is present,
 * then sets up the footer segment and the action bar baby spinner. onResume opens the database and
 * rebuilds the list. bindGrowUpToHash turns each DataCenter record into a map of display strings,
 * converting units as the preferences say, and also builds the share text in mAllBabyGrowth.
 * bindAdapter hands the maps to GrowthRecordsAdapter, which writes each record's ID into its row
 * view's id so the click handlers know which record was picked. The database is opened in onResume
 * and closed in onPause, so the DataCenter calls made while the screen is showing fall between
 * those two.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.ActionBarSpinnerAdapter;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.AlarmAlertWakeLock;
import com.telmelio.util.Log;
import com.telmelio.util.SegmentedRadioGroup;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyGrowth extends AppCompatActivity {

    /**
     * Intent extra key put on the chart screen's intent. button_two passes 0, button_three passes
     * 1 and button_four passes 2; the local intent names tie these to weight, height and head
     * size.
     */
    protected static final String SHOW_LIFE_RECORD = "showLifeRecord";
    final LinearLayout.LayoutParams mLayoutParams =
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * listClick returns early while this is true, so a tap on a row opens no dialog.
     */
    private boolean mIsMoveTouch = false;
    /**
     * Baby IDs from DataCenter.getAllBabyIDs. A zero-based spinner position p maps to ids.get(p),
     * and ids.indexOf(mBabyID) turns the current baby back into a spinner position.
     */
    private ArrayList<Integer> ids;
    /**
     * Plain-text summary of every listed record, one line per record. The share menu item sends it
     * as EXTRA_TEXT, so it must be built by bindGrowUpToHash before sharing.
     */
    private String mAllBabyGrowth = "";
    private SharedPreferences mSharedPreferences;
    /**
     * Sort choice pending in the sort dialog: 0 descending, 1 ascending. It is -1 when no choice
     * is pending and is reset to -1 after Save.
     */
    private int mSortByGrowthTag = -1;
    private GrowthRecordsAdapter mGrowthRecordsAdapter;
    private SegmentedRadioGroup mSegmentedRadioGroupFooter;
    private ListView mGrowthListView;
    private DataCenter mDataCenter;
    private Format mSystemDateFormat;
    /**
     * Stays -1 until the first spinner selection report. That first report only records the
     * position and returns, so it neither switches babies nor restarts the screen.
     */
    private int mPosition = -1;
    private BabyCarePlus mBabyCarePlus;
    /**
     * ID of the baby shown, read from the BABY_ID preference with default 1. An ID of 0 is handled
     * as no baby selected, both here and in the spinner callback.
     */
    private int mBabyID;
    private BabyInfo mBabyInfo;
    private long mBirthDate;
    /**
     * Copy of the is_changed_baby preference, read only when back is pressed.
     */
    private boolean mIsChangeBaby = false;
    /**
     * The three fields below hold the pounds-and-ounces split, set per record when weight_unit is
     * 2. A converted weight of 7.75 lb gives integral 7, fraction 0.75 and (int)(0.75 * 16) = 12
     * oz. The cast truncates, so 7.99 lb shows as 15 oz rather than 16.
     */
    private int mWeightDecimal;
    private float mBabyWeightDecimal;
    private int mBabyWeightIntegral;
    /**
     * Path of the baby's photo for the action bar icon. It is null when the baby ID is 0, when the
     * file does not exist, or when building the File throws.
     */
    private String mImgUri;
    private ActionBarSpinnerAdapter actionBarSpinnerAdapter;
    // OnCheckedChangeListener for radio button
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {

            // Only the footer segment group is handled. button_one is this screen, so it does
            // nothing. The other three start BabyGrowUpStatistics with a chart index and finish
            // this activity, so this screen is not left below the chart in the back stack.
            if (group.getId() == R.id.segment_text) {
                switch (checkedId) {
                    case R.id.button_one:

                        break;
                    case R.id.button_two:
                        Intent weightChart = new Intent(BabyGrowth.this,
                                BabyGrowUpStatistics.class);
                        weightChart.putExtra(BabyGrowth.SHOW_LIFE_RECORD, 0);
                        BabyGrowth.this.startActivity(weightChart);
                        BabyGrowth.this.finish();
                        break;
                    case R.id.button_three:
                        Intent heightChart = new Intent(
                                BabyGrowth.this,
                                BabyGrowUpStatistics.class);
                        heightChart
                                .putExtra(BabyGrowth.SHOW_LIFE_RECORD, 1);
                        BabyGrowth.this
                                .startActivity(heightChart);
                        BabyGrowth.this.finish();
                        break;
                    case R.id.button_four:
                        Intent headSizeChart = new Intent(BabyGrowth.this,
                                BabyGrowUpStatistics.class);
                        headSizeChart.putExtra(BabyGrowth.SHOW_LIFE_RECORD, 2);
                        BabyGrowth.this.startActivity(headSizeChart);
                        BabyGrowth.this.finish();
                        break;
                }
            }
        }
    };
    /**
     * Theme index for the current baby, read from the preference whose key is the baby ID as a
     * string (for example "3"). It is static so the static GrowthRecordsAdapter can read it; skin
     * 3 keeps the row date colour from the layout.
     */
    private static int mBabySkin;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        ThemeSettings.setTheme(this);

        super.onCreate(savedInstanceState);

        // Only constructed here; the database is opened in onResume before any query.
        mDataCenter = new DataCenter(this);
        // get Win ID from WidgetProvider
        Bundle extras = getIntent().getExtras();
        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (extras != null) {
            // A launch from a home screen widget carries its appWidgetId. The baby stored for that
            // widget under "TheSelectedBabyIDToWidget" plus the widget ID becomes the app-wide
            // selected baby. Without the extra, the key ends in -1.
            final int appWidgetId = extras.getInt("appWidgetId", -1);

            final int widgetBabyID = mSharedPreferences.getInt(
                    "TheSelectedBabyIDToWidget" + appWidgetId, -1);

            if (widgetBabyID != -1) {// user has been set
                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(BabyCarePlus.BABY_ID, widgetBabyID);
                // Written before mBabyID is read a few lines below, so the widget's baby is the
                // one this screen opens with.
                editor.commit();
            }
        }

        setContentView(R.layout.baby_growth);
        mSystemDateFormat = TimeFormatter.getSystemDateFormat(this);
        mGrowthListView = (ListView) findViewById(R.id.history_list_first);
        // Default 1 when no baby has been stored as selected.
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSharedPreferences.getInt("" + mBabyID, 0);
        // init segment radio button
        mSegmentedRadioGroupFooter = (SegmentedRadioGroup) findViewById(R.id.segment_text);
        // The button is checked before the listener is attached, so this initial check does not
        // trigger a switch to a chart screen.
        mSegmentedRadioGroupFooter.check(R.id.button_one);
        mSegmentedRadioGroupFooter
                .setOnCheckedChangeListener(mOnCheckedChangeListener);

        // The application object is the shared BabyCarePlus instance, used in onResume to reload
        // event data.
        mBabyCarePlus = (BabyCarePlus) this.getApplicationContext();
        // Runs last because it needs mDataCenter for the baby IDs and mBabySkin for the bar
        // colour.
        initActionBar();

    }

    /**
     * Sets the action bar icon from the baby's photo. A babyID of 0 skips the database lookup. An
     * exception while building the File, such as a null path which File rejects, falls back to a
     * null path. The path, null or not, is passed to getBabyImage.
     */
    public void changeBabyIcon(int babyID) {
        if (babyID != 0) {
            mBabyInfo = mDataCenter.getBabyInfoByID(babyID);
            try {
                File file = new File(mBabyInfo.getImgUri());
                if (file.exists()) {
                    mImgUri = mBabyInfo.getImgUri();
                } else {
                    mImgUri = null;
                }
            } catch (Exception ex) {
                mImgUri = null;
            }
        } else {
            mImgUri = null;

        }
        // Needs actionBarSpinnerAdapter, so this may only run after initActionBar has created it.
        Bitmap src = actionBarSpinnerAdapter.getBabyImage(mImgUri);
        BitmapDrawable logo;
        logo = new BitmapDrawable(src);
        ActionBar ab = getSupportActionBar();

        ab.setIcon(logo);
    }

    /**
     * Finishes every non-null activity registered in ThemeSettings.activityList, skipping null
     * entries, and then empties the list. The spinner callback calls this before starting a new
     * BabyGrowth for a different baby.
     */
    public static void restartBabyCareMain() {
        for (int i = 0; i < ThemeSettings.activityList.size(); i++) {
            if (ThemeSettings.activityList.get(i) != null) {
                Activity a = (Activity) ThemeSettings.activityList.get(i);
                a.finish();
            }
        }
        ThemeSettings.activityList.clear();

    }

    /**
     * Puts the action bar into list navigation with the baby spinner, colours it for mBabySkin and
     * selects the current baby's entry. The spinner adapter is created here and must exist before
     * changeBabyIcon runs.
     */
    private void initActionBar() {

        actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(this,
                new ArrayList<>());
        final ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);
        getSupportActionBar().setListNavigationCallbacks(
                actionBarSpinnerAdapter, new ActionBarNavigationItemSelected());

        // ids must be loaded before the selection below, since the navigation callback indexes
        // into it.
        ids = mDataCenter.getAllBabyIDs();
        // With a real baby, its position in ids is selected and its photo shown; with ID 0, the
        // first entry is selected and changeBabyIcon(0) shows the icon for a null path.
        if (mBabyID != 0) {
            getSupportActionBar().setSelectedNavigationItem(
                    ids.indexOf(mBabyID));
            changeBabyIcon(mBabyID);
        } else {
            getSupportActionBar().setSelectedNavigationItem(0);
            changeBabyIcon(0);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        this.getMenuInflater().inflate(R.menu.baby_growth_menu, menu);
        return true;
    }

    // Add record, share and sort by menu options
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Intent intent;
        final Intent shareIntent;
        switch (item.getItemId()) {
            // Opens the editor in add mode with the change-baby spinner shown.
            case R.id.menu_add_record:
                intent = new Intent(this, BabyGrowUpEdit.class);
                intent.putExtra(BabyCarePlus.IS_UPDATE, false);
                intent.putExtra(BabyCarePlus.IS_HIDE_CHANGE_BABY_SPINNER, false);
                this.startActivity(intent);

                break;
            // The dialog opens on the saved sortTag. Tapping an entry only updates
            // mSortByGrowthTag; Save stores it, rebuilds the list and resets the field to -1.
            // Dismissing the dialog without Save leaves the stored order unchanged.
            case R.id.menu_sort_by:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final CharSequence[] screenAlertDialogList = {
                        this.getString(R.string.growth_end_time_dsc)
                                .toString(),
                        this.getString(R.string.growth_end_time_asc)
                                .toString() };
                builder.setTitle(R.string.growth_up_history_sort_by);
                // A stored negative value is clamped to 0 so the single-choice list always opens
                // with a valid entry checked.
                this.mSortByGrowthTag = this.mSharedPreferences.getInt("sortTag", 0);
                if (this.mSortByGrowthTag < 0) {
                    this.mSortByGrowthTag = 0;
                }
                builder.setSingleChoiceItems(screenAlertDialogList,
                        this.mSortByGrowthTag,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                                BabyGrowth.this.mSortByGrowthTag = whichButton;
                                Log.v(BabyGrowth.this.mSortByGrowthTag
                                        + ":" + whichButton);
                            }
                        });

                builder.setNegativeButton(this.getString(R.string.save),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    final DialogInterface confirmDeleteDialog,
                                    final int which) {
                                final SharedPreferences.Editor editor = BabyGrowth.this.mSharedPreferences
                                        .edit();
                                Log.v(BabyGrowth.this.mSortByGrowthTag
                                        + ":" + which);
                                // Stored before refreshListRecord runs, so later rebuilds through
                                // setContentText on resume or after a delete keep the same order.
                                editor.putInt("sortTag",
                                        BabyGrowth.this.mSortByGrowthTag);
                                editor.commit();
                                refreshListRecord(BabyGrowth.this.mSortByGrowthTag);
                                BabyGrowth.this.mSortByGrowthTag = -1;
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                break;
            // The subject is the baby's name, today's date and the age in days; the body is
            // mAllBabyGrowth as last built by bindGrowUpToHash.
            case R.id.menu_share:
                shareIntent = new Intent(Intent.ACTION_SEND);
                final Calendar calEndTime = Calendar.getInstance();
                // calEndTime is today at 23:59:59, so the age is measured to the end of the
                // current day.
                calEndTime.set(Calendar.HOUR_OF_DAY, 23);
                calEndTime.set(Calendar.MINUTE, 59);
                calEndTime.set(Calendar.SECOND, 59);

                final BabyInfo babyInfo = mDataCenter
                        .getBabyInfoByID(this.mBabyID);
                mBirthDate = babyInfo.getBirthDate();

                final long timeDifferenceDay = TimeFormatter.BabyAgeCalculator
                        .getBabyAgeofDays(mBirthDate, calEndTime);
                final String subject = babyInfo.getBabyName()
                        + " "
                        + mSystemDateFormat.format(calEndTime.getTime()) + ", "
                        + timeDifferenceDay + getString(R.string.d);

                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        mAllBabyGrowth + "\n\n");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.setType("text/plain");
                // The chooser is shown only when at least one app accepts a text/plain send; with
                // none, the item does nothing.
                final PackageManager packMan = this.getPackageManager();
                final List<ResolveInfo> resolvedInfoList = packMan
                        .queryIntentActivities(shareIntent, 0);

                if (resolvedInfoList.size() > 0) {

                    this.startActivity(Intent.createChooser(shareIntent,
                            "share_growth"));
                }
                break;
            default:
                break;

        }
        // Each case ends in the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Does not call super, so saved view state is not restored here; the list and header are
     * rebuilt in onResume anyway.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    }

    @Override
    protected void onPause() {
        // Releases the screen wake lock only when keep_screen_on is set, matching the acquire in
        // onResume. The database opened in onResume is then closed.
        if (mSharedPreferences.getBoolean(
                "keep_screen_on", false)) {
            AlarmAlertWakeLock.release();
        }
        super.onPause();
        if (mDataCenter != null)
            mDataCenter.closeDataBase();

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The database is opened first, since every DataCenter call below needs it. After that the
     * list is rebuilt, the age header filled, and the current baby reread.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDataCenter.openDataBase();
        // The share text is rebuilt from scratch by setContentText on every resume.
        mAllBabyGrowth = "";
        if (mSharedPreferences.getBoolean(
                "keep_screen_on", false)) {
            AlarmAlertWakeLock.acquireScreenWakeLock(this);
        }
        mDataCenter.getLatestLifeRecords(mBabyID);
        BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyID);
        // A null BabyInfo leaves mBirthDate as it was.
        if (babyInfo != null)
            mBirthDate = babyInfo.getBirthDate();
        mGrowthListView = (ListView) findViewById(R.id.history_list_first);
        ThemeSettings.setListViewColor(mGrowthListView, mBabySkin, this);
        // setContentText creates a new adapter, so notifyDataSetChanged acts on that new one.
        setContentText();
        mGrowthRecordsAdapter.notifyDataSetChanged();

        TextView txtBabyDay = (TextView) findViewById(R.id.baby_day);
        Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTimeInMillis(mDataCenter
                .getBabyInfoByID(mBabyID).getBirthDate());
        Calendar today = Calendar.getInstance();
        // The header age uses format 1 and last argument 2, while list rows use the saved
        // AGE_CALCULATE_METHOD and 1. The result is HTML, hence Html.fromHtml.
        txtBabyDay.setText(Html.fromHtml(PublicFunction.getBabyAgeInfo(
                1,
                this,
                birthdayCalendar,
                today,
                2)));

        // After the list is built, the selected baby and skin are reread from preferences and the
        // application's event data is reloaded. With no babies, the skin falls back to 0.
        if (mDataCenter.getBabyCount() > 0) {
            mBabyID = mSharedPreferences.getInt(
                    BabyCarePlus.BABY_ID, 1);
            mBabySkin = mSharedPreferences.getInt("" + mBabyID,
                    0);
            mBabyInfo = mDataCenter.getBabyInfoByID(mBabyID);

            mBabyCarePlus.clear(); // free Memory
            mBabyCarePlus.loadEventInfos();
        } else {
            mBabyID = mSharedPreferences.getInt(
                    BabyCarePlus.BABY_ID, 1);
            mBabySkin = 0;
        }
    }

    /**
     * super.onBackPressed finishes this screen first. If is_changed_baby was set by a baby switch,
     * the main screen is then started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mIsChangeBaby = mSharedPreferences.getBoolean("is_changed_baby", false);
        if (mIsChangeBaby) {
            startActivity(new Intent(this, BabyCareMain.class));
            finish();
        }
    }

    /**
     * refresh list content
     *
     * @param sortTag 0: descending, 1: ascending
     */
    private void refreshListRecord(final int sortTag) {

        // A fresh list and adapter replace the old ones, so the new order shows at once.
        final List<Map<String, Object>> list = bindGrowUpToHash(
                new ArrayList<Map<String, Object>>(), sortTag);
        bindAdapter(list);
    }

    /**
     * Rebuilds the list in the saved sortTag order (default 0, descending) and reattaches both row
     * listeners. It is called on resume and after a delete.
     */
    public void setContentText() {
        final List<Map<String, Object>> list = bindGrowUpToHash(
                new ArrayList<Map<String, Object>>(), this.mSharedPreferences
                        .getInt("sortTag", 0));
        bindAdapter(list);
        mGrowthListView.setOnItemClickListener(listClick);
        mGrowthListView.setOnItemLongClickListener(listLongClick);
    }

    /**
     * bind growth Records data to hash map
     *
     * @param list list the record maps are added to
     * @param sortTag 0: descending, 1: ascending
     * @return the filled list
     */
    private List<Map<String, Object>> bindGrowUpToHash(
            final List<Map<String, Object>> list, final int sortTag) {

        // One decimal place for height and head size, two for weight. 3.456 kg shows as 3.46 and
        // 50 cm as 50.0.
        final DecimalFormat decimalFormatOneDigit = new DecimalFormat(
                "##0.0");
        decimalFormatOneDigit.setGroupingUsed(true);
        final DecimalFormat decimalFormatTwoDigit = new DecimalFormat(
                "##0.00");
        decimalFormatTwoDigit.setGroupingUsed(true);
        // The share text is rebuilt here with the list, so a re-sort or a delete shares each
        // record once.
        mAllBabyGrowth = "";
        // Records come back from DataCenter already ordered by sortTag, and the list keeps that
        // order.
        final LifeRecord[] lifeRecords = mDataCenter
                .getAllLifeRecords(mBabyID, sortTag);
        BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyID);
        final String babyName = babyInfo.getBabyName();
        final Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTimeInMillis(babyInfo.getBirthDate());

        // weight_unit 0 is kg, 1 is lb and 2 is lb with oz. height_unit and head_unit are true for
        // cm and false for inches. The stored values are converted from kg and cm with the
        // BabyGrowUpEdit factors.
        final int unitTag = mSharedPreferences.getInt(
                "weight_unit", 0);
        final boolean unitHeight = mSharedPreferences.getBoolean(
                "height_unit", true);
        final boolean unitHeadSize = mSharedPreferences.getBoolean(
                "head_unit", true);
        final int babyAgeFormat = mSharedPreferences
                .getInt(Preferences.AGE_CALCULATE_METHOD,
                        1);
        // Unit labels start as kg and cm and are switched inside the loop. The preferences are
        // read once, so every record gets the same labels.
        String weightUnit = getString(R.string.kg);
        String heightUnit = getString(R.string.cm);
        String headsizeUnit = getString(R.string.cm);
        final Calendar currentDate;
        currentDate = Calendar.getInstance();

        Map<String, Object> recordMap = null;
        // With no records, an empty list is returned and the share text stays empty.
        if (null != lifeRecords && lifeRecords.length > 0) {
            for (int j = 0; j < lifeRecords.length; j++) {
                final LifeRecord lifeRecord = lifeRecords[j];
                float weight = lifeRecord.getWeight();
                float height = lifeRecord.getHeight();
                float headsize = lifeRecord.getHeadSize();

                // Each record's value is converted on its own; the label change only matters the
                // first time but repeats harmlessly.
                if (!unitHeight) {
                    height = (float) (height * BabyGrowUpEdit.CM_TO_INCH);
                    heightUnit = getString(R.string.inch);
                }

                if (!unitHeadSize) {
                    headsize = (float) (headsize * BabyGrowUpEdit.CM_TO_INCH);
                    headsizeUnit = getString(R.string.inch);
                }

                if (unitTag == 0) {
                    weightUnit = getString(R.string.kg);
                } else if (unitTag == 1) {
                    weightUnit = getString(R.string.lbs);
                    weight = (float) (weight * BabyGrowUpEdit.KG_TO_LB);
                } else if (unitTag == 2) {
                    // For unit 2 the converted weight is split into whole pounds and ounces; see
                    // the fields above for a worked example.
                    weight = (float) (weight * BabyGrowUpEdit.KG_TO_LB);
                    // poundIntegral
                    mBabyWeightIntegral = (int) weight;
                    // poundDecimal
                    mBabyWeightDecimal = weight - mBabyWeightIntegral;
                    // poundDecimal to ounce
                    mWeightDecimal = (int) (mBabyWeightDecimal * 16.0F);
                }
                // currentDate is reused for every record and holds that record's start time, the
                // moment the age is measured to.
                currentDate.setTimeInMillis(lifeRecord.getStartTime());
                String noteTxt = lifeRecord.getNote();
                String babyAgeInfo = PublicFunction.getBabyAgeInfo(
                        babyAgeFormat,
                        this,
                        birthdayCalendar,
                        currentDate,
                        1);
                String weightTxt = "";
                String heightBirthdayTxt = "";
                String headsizeBirthdayTxt = "";
                String dateBirthdayTxt = "";
                String heightTitle = "";
                String weightTitle = "";
                String headsizeTitle = "";
                String weightDecimalUnit = "";
                String weightDecimalTxt = "";
                String heightUnitTxt;
                String headsizeUnitTxt;

                // " N/A" with its leading space is the unit text shown when a value is 0. The
                // value text is then empty, so the row reads just N/A.
                String weightUnitTxt = " N/A";

                // A value of exactly 0 is treated as not measured. The title string is set in both
                // branches.
                if (height == 0) {
                    heightTitle += getString(R.string.height_simple);
                    heightBirthdayTxt += "";
                    heightUnitTxt = " N/A";
                } else {
                    heightTitle += getString(R.string.height_simple);
                    heightBirthdayTxt += " "
                            + decimalFormatOneDigit.format(height);
                    heightUnitTxt = heightUnit;
                }
                if (headsize == 0) {
                    headsizeTitle += getString(R.string.head_simple);
                    headsizeBirthdayTxt += "";
                    headsizeUnitTxt = " N/A";
                } else {
                    headsizeTitle += getString(R.string.head_simple);
                    headsizeBirthdayTxt += " "
                            + decimalFormatOneDigit.format(headsize);
                    headsizeUnitTxt = headsizeUnit;
                }

                // Date and time of the record, in 24-hour form unless is24HoursFormat is false.
                dateBirthdayTxt = mSystemDateFormat.format(new Date(
                        lifeRecord.getStartTime()))
                        + " "
                        + TimeFormatter.formatTime(
                        new Date(lifeRecord.getStartTime()),
                        mSharedPreferences.getBoolean(
                                "is24HoursFormat", true));

                // pounds and ounces
                if (unitTag == 2) {
                    // Tests the converted weight; 0 kg stays 0 lb, so an unmeasured weight still
                    // shows N/A.
                    if (weight == 0) {
                        weightTitle += getString(R.string.weight_simple);
                        weightTxt += "";
                        weightDecimalUnit += "";
                        weightDecimalTxt += "";
                        weightUnitTxt = " N/A";
                    } else {
                        weightTitle += getString(R.string.weight_simple);
                        weightTxt += " " + mBabyWeightIntegral;
                        weightUnitTxt = getString(R.string.lbs);
                        weightDecimalTxt += " " + mWeightDecimal;
                        weightDecimalUnit = getString(R.string.oz);
                    }
                    recordMap = addToMap(lifeRecord.getLifeRecordID(), weightTxt,
                            weightUnitTxt, weightDecimalTxt, weightDecimalUnit,
                            heightBirthdayTxt, heightUnitTxt, headsizeBirthdayTxt,
                            headsizeUnitTxt, weightTitle, heightTitle,
                            headsizeTitle, babyAgeInfo, noteTxt, dateBirthdayTxt);

                    // Share line for pounds and ounces: a newline and tab, then the values. Height
                    // is formatted even when 0, while head size uses the display text, so a
                    // missing head size reads N/A here.
                    mAllBabyGrowth += "\n\t"
                            + babyName
                            + " "
                            + getString(R.string.height)
                            + decimalFormatOneDigit
                            .format(height)
                            + heightUnit
                            + ", "
                            + weightTxt
                            + weightUnitTxt
                            + " "
                            + weightDecimalTxt
                            + weightDecimalUnit
                            + ","
                            + headsizeBirthdayTxt
                            + headsizeUnitTxt
                            + " ,"
                            + babyAgeInfo
                            + " "
                            + noteTxt
                            + ","
                            + dateBirthdayTxt;
                }
                // For units 0 and 1 the weight is shown with two decimals in kg or lb.
                if (unitTag == 0 || unitTag == 1) {
                    if (weight == 0) {
                        weightTitle += getString(R.string.weight_simple);
                        weightTxt += "";
                        weightUnitTxt = " N/A";
                    } else {
                        weightTitle += getString(R.string.weight_simple);
                        weightTxt += " "
                                + decimalFormatTwoDigit.format(weight);
                        weightUnitTxt = weightUnit;
                    }
                    recordMap = addToMap(lifeRecord.getLifeRecordID(), weightTxt,
                            weightUnitTxt, weightDecimalTxt, weightDecimalUnit,
                            heightBirthdayTxt, heightUnitTxt, headsizeBirthdayTxt,
                            headsizeUnitTxt, weightTitle, heightTitle,
                            headsizeTitle, babyAgeInfo, noteTxt, dateBirthdayTxt);
                    // In this share line all three values are formatted as numbers even when 0, so
                    // a missing weight reads 0.00 with its unit.
                    mAllBabyGrowth += "\n\t"
                            + babyName
                            + " "
                            + getString(R.string.height)
                            + decimalFormatOneDigit
                            .format(height)
                            + heightUnit
                            + ", "
                            + getString(R.string.weight)
                            + ":"
                            + decimalFormatTwoDigit.format(weight)
                            + weightUnit
                            + " ,"
                            + getString(R.string.head)
                            + decimalFormatOneDigit
                            .format(headsize)
                            + headsizeUnit
                            + ","
                            + babyAgeInfo
                            + " "
                            + noteTxt
                            + ","
                            + dateBirthdayTxt;
                }
                // Adds the map built for this record, so the list position matches the record's
                // order from DataCenter.
                list.add(recordMap);
            }
        }
        return list;
    }


    /**
     * Packs one row's display strings under the keys that GrowthRecordsAdapter.getView reads. The
     * id key holds the record ID as an Integer, later parsed back into the row view's id. getView
     * calls toString on every key except note, so those values must not be null.
     */
    private Map<String, Object> addToMap(final int lifeRecordID, final String weight,
                         final String weightUnit, final String weightDecimalTxt,
                         final String weightDecimalUnit, final String height,
                         final String heightUnit, final String headsize,
                         final String headsizeUnit, final String weightSimple,
                         final String heightSimple, final String headSizeSimple,
                         final String babyAgeInfo, final String noteTxt,
                         final String dateBirthdayTxt) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", lifeRecordID);
        map.put("weightFirst", weight);
        map.put("weightSecond", weightDecimalTxt);
        map.put("weightUnitFirst", weightUnit);
        map.put("weightUnitSecond", weightDecimalUnit);
        map.put("height", height);
        map.put("heightUnit", heightUnit);
        map.put("headSize", headsize);
        map.put("headSizeUnit", headsizeUnit);
        map.put("weightSimple", weightSimple);
        map.put("heightSimple", heightSimple);
        map.put("headSizeSimple", headSizeSimple);
        map.put("days", babyAgeInfo);
        map.put("note", noteTxt);
        map.put("date", dateBirthdayTxt);
        return map;
    }

    /**
     * Replaces mGrowthRecordsAdapter with a new adapter over the given list and sets it on the
     * list view. A caller that then calls notifyDataSetChanged acts on this new adapter.
     */
    private void bindAdapter(final List<Map<String, Object>> list) {
        mGrowthRecordsAdapter = new GrowthRecordsAdapter(this, list,
                R.layout.baby_growth_list_item, new String[] {},
                new int[] {R.id.weight_first, R.id.weight_unit_first,
                        R.id.weight_second, R.id.weight_unit_second, R.id.height,
                        R.id.height_unit, R.id.txt_growth_age_info,
                        R.id.txt_growth_note, R.id.txt_growth_birthday_info });
        mGrowthListView.setAdapter(mGrowthRecordsAdapter);
    }

    // Make click event
    public AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {

            // The record ID comes from view.getId(), set in getView, not from position or id.
            if (mIsMoveTouch) {
                return;
            }
            growUpClick(view.getId());
        }
    };

    /**
     * A long press opens the same dialog as a tap, for the record whose ID is the row view's id.
     */
    private AdapterView.OnItemLongClickListener listLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          // Returns true, so the long press is consumed and no item click follows.
          growUpClick(view.getId());
            return true;
        }
    };

    /*
     * growUpClick set Dialog
     */
    private void growUpClick(final int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.grow_up_history);
        builder.setIcon(R.drawable.ic_growup_bullet);
        builder.setPositiveButton(R.string.edit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        Intent intent = new Intent(BabyGrowth.this,
                                BabyGrowUpEdit.class);
                        intent.putExtra(BabyCarePlus.IS_UPDATE, true);
                        intent.putExtra(BabyCarePlus.IS_HIDE_CHANGE_BABY_SPINNER, true);
                        intent.putExtra("lifeRecordId", id);
                        BabyGrowth.this.startActivity(intent);
                    }
                });

        builder.setNeutralButton(R.string.share,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        Format format = TimeFormatter
                                .getSystemDateFormat(BabyGrowth.this);
                        // The body is the record text from PublicFunction.getGrowthInfo, followed
                        // by today's date on a new line indented by six tabs. The subject is the
                        // share_grow_up_info string followed by today's date.
                        String content = PublicFunction.getGrowthInfo(
                                id,
                                BabyGrowth.this, mBabyID);
                        content += "\n\t\t\t\t\t\t"
                                + format.format(new Date(System
                                .currentTimeMillis()));
                        final String subject = TimeFormatter.getSystemDateFormat(BabyGrowth.this).
                                format(new Date(System.currentTimeMillis()));
                        final String titleValue = BabyGrowth.this
                                .getString(R.string.share_grow_up_info);
                        final String share = BabyGrowth.this
                                .getString(R.string.share_grow_up_info);
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, titleValue + " " + subject);
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        BabyGrowth.this.startActivity(Intent
                                .createChooser(intent, share));
                    }
                });
        builder.setNegativeButton(R.string.delete,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        final AlertDialog.Builder confirmDeleteRecord = new AlertDialog.Builder(
                                BabyGrowth.this);
                        confirmDeleteRecord.setTitle(R.string.delete);
                        confirmDeleteRecord.setMessage(R.string.record_delete);
                        confirmDeleteRecord.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            final DialogInterface confirmDeleteDialog,
                                            final int which) {
                                        Log.e("ID",
                                                "id: " + id + " ");
                                        // Deletes by the record ID captured from the row. The
                                        // rebuild that follows also drops the record from the
                                        // share text.
                                        mDataCenter.deletedEvent(id);
                                        // update memory content
                                        setContentText();
                                        // update UI
                                        mGrowthRecordsAdapter
                                                .notifyDataSetChanged();
                                    }
                                });
                        confirmDeleteRecord.setNegativeButton(R.string.cancel,
                                null);
                        final AlertDialog alert = confirmDeleteRecord.create();
                        alert.show();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles spinner picks. The position is made one-based: positions up to the number of babies
     * select a baby, and the next two open BabyInfoEdit to add a baby or edit the current one.
     * With 2 babies, position 0 becomes 1 and selects ids.get(0), position 2 becomes 3 and adds a
     * baby, and position 3 becomes 4 and edits the current baby.
     */
    public class ActionBarNavigationItemSelected implements
            ActionBar.OnNavigationListener {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // The current baby is reread from preferences, since another screen may have changed
            // it.
            mBabyID = mSharedPreferences.getInt(
                    BabyCarePlus.BABY_ID, 1);
            int babycount = mDataCenter.getAllBabyInfo().size();
            itemPosition = itemPosition + 1;

            Bundle extras = new Bundle();
            if (itemPosition > babycount) {
                // With no baby selected (ID 0), babycount is taken as 1, so add and edit sit at
                // one-based positions 2 and 3. A pick at position 1 only shows the no-baby toast.
                if (mBabyID == 0) {
                    if (itemPosition == 1) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_baby),
                                Toast.LENGTH_SHORT).show();
                    }
                    babycount = 1;
                }
                if (itemPosition == babycount + 1) {
                    Intent intent = new Intent(BabyGrowth.this,
                            BabyInfoEdit.class);
                    extras.putBoolean(BabyCarePlus.IS_UPDATE, false);
                    intent.putExtras(extras);
                    startActivity(intent);
                } else if (itemPosition == babycount + 2) {
                    Intent intent = new Intent(BabyGrowth.this,
                            BabyInfoEdit.class);
                    final SharedPreferences.Editor editor =
                            mSharedPreferences.edit();
                    // isDrop_image_uri is reset to false before the editor opens in update mode.
                    editor.putBoolean("isDrop_image_uri", false);
                    editor.commit();
                    intent.putExtra(BabyCarePlus.IS_UPDATE, true);
                    intent.putExtra(BabyCarePlus.BABY_ID, mBabyID);
                    // Editing needs a real baby; with ID 0 only the toast is shown.
                    if (mBabyID != 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_baby),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // After an add or edit pick, the spinner is moved back to the current baby's
                // entry.
                if (mBabyID != 0) {
                    getSupportActionBar().setSelectedNavigationItem(
                            ids.indexOf(mBabyID));
                } else {
                    getSupportActionBar().setSelectedNavigationItem(0);
                }
            } else {
                // The first report is only recorded; see mPosition.
                if (mPosition == -1) {
                    mPosition = itemPosition;
                    return false;
                } else if (mBabyID == ids.get(itemPosition - 1)) {
                    changeBabyIcon(ids.get(itemPosition - 1));
                    return false;
                } else {
                    // Switching baby: the registered activities are finished, the new ID is
                    // stored, and is_changed_baby is set so back from the new screen goes to the
                    // main screen. A new BabyGrowth is then started; its onCreate reads the new
                    // ID, so the commit must come first.
                    restartBabyCareMain();
                    changeBabyIcon(ids.get(itemPosition - 1));
                    final SharedPreferences.Editor editor =
                            mSharedPreferences.edit();
                    editor.putInt(BabyCarePlus.BABY_ID,
                            ids.get(itemPosition - 1));
                    editor.putBoolean("is_changed_baby", true);
                    editor.commit();
                    final Intent intent = new Intent();
                    intent.setClass(BabyGrowth.this, BabyGrowth.class);

                    startActivity(intent);
                }
            }

            Log.i("ActionBar Navigation on click", (itemPosition - 1) + "");
            return false;
        }
    }

    /**
     * growth records Adapter
     */
    public static class GrowthRecordsAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        List<Map<String, Object>> mGrowthRecords = new ArrayList<>();

        public GrowthRecordsAdapter(Context context,
                                    List<Map<String, Object>> data, int resource,
                                    String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            // The caller's list object is kept as is, so the adapter shows exactly the maps that
            // bindGrowUpToHash built.
            mGrowthRecords = data;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder;

            // Views are inflated and looked up only for a new row; a recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.baby_growth_list_item, null);
                holder = new ViewHolder();
                holder.mGrowthWeightFirst = (TextView) convertView
                        .findViewById(R.id.weight_first);
                holder.mGrowthWeightSecond = (TextView) convertView
                        .findViewById(R.id.weight_second);
                holder.mGrowthWeightUnitFirst = (TextView) convertView
                        .findViewById(R.id.weight_unit_first);
                holder.mGrowthWeightUnitSecond = (TextView) convertView
                        .findViewById(R.id.weight_unit_second);
                holder.mGrowthHeight = (TextView) convertView
                        .findViewById(R.id.height);
                holder.mGrowthHeightUnit = (TextView) convertView
                        .findViewById(R.id.height_unit);
                holder.mGrowthHeadSize = (TextView) convertView
                        .findViewById(R.id.headsize);
                holder.mGrowthHeadSizeUnit = (TextView) convertView
                        .findViewById(R.id.headsize_unit);
                holder.historyDays = (TextView) convertView
                        .findViewById(R.id.txt_growth_age_info);
                holder.historyNote = (TextView) convertView
                        .findViewById(R.id.txt_growth_note);
                holder.historyDate = (TextView) convertView
                        .findViewById(R.id.txt_growth_birthday_info);
                holder.headSizeSimple = (TextView) convertView
                        .findViewById(R.id.headSizeSimple);
                holder.weightSimple = (TextView) convertView
                        .findViewById(R.id.weightSimple);
                holder.heightSimple = (TextView) convertView
                        .findViewById(R.id.heightSimple);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Skin 3 keeps the date colour from the layout; every other skin forces black.
            if (mBabySkin != 3) {
                holder.historyDate.setTextColor(convertView.getResources().getColor(R.color.black));
            }

            holder.headSizeSimple.setText(mGrowthRecords.get(
                    position).get("headSizeSimple").toString());
            holder.weightSimple.setText(mGrowthRecords.get(
                    position).get("weightSimple").toString());
            holder.heightSimple.setText(mGrowthRecords.get(
                    position).get("heightSimple").toString());
            holder.mGrowthHeight.setText(mGrowthRecords.get(
                    position).get("height").toString());
            holder.mGrowthHeightUnit.setText(mGrowthRecords.get(
                    position).get("heightUnit").toString());
            holder.mGrowthWeightFirst.setText(mGrowthRecords
                    .get(position).get("weightFirst").toString());
            holder.mGrowthWeightSecond.setText(mGrowthRecords
                    .get(position).get("weightSecond").toString());
            holder.mGrowthWeightUnitFirst.setText(mGrowthRecords
                    .get(position).get("weightUnitFirst").toString());
            holder.mGrowthWeightUnitSecond.setText(mGrowthRecords
                    .get(position).get("weightUnitSecond").toString());
            holder.mGrowthHeadSize.setText(mGrowthRecords.get(
                    position).get("headSize").toString());
            holder.mGrowthHeadSizeUnit.setText(mGrowthRecords.get(
                    position).get("headSizeUnit").toString());
            holder.historyDays.setText(Html.fromHtml(mGrowthRecords
                    .get(position).get("days").toString()));
            // The note view is hidden when the note is null or empty. Visibility is set in both
            // branches because a recycled row may keep the state of its previous note.
            if (PublicFunction.isStringNullorEmpty((String) mGrowthRecords.get(
                    position).get("note"))) {
                holder.historyNote.setVisibility(View.GONE);
            } else {
                holder.historyNote.setVisibility(View.VISIBLE);
                holder.historyNote.setText(mGrowthRecords.get(
                        position).get("note").toString());
            }
            holder.historyDate.setText(mGrowthRecords.get(
                    position).get("date").toString());

            // change update TextView id
            convertView.setId(Integer.parseInt(mGrowthRecords.get(position)
                    .get("id").toString()));
            // The returned row carries the record ID as its view id, which listClick and
            // listLongClick read. Integer.parseInt works because addToMap stored an Integer.
            return convertView;
        }

        /**
         * Caches the row's fourteen TextViews so getView skips findViewById on recycled rows.
         */
        private static class ViewHolder {
            TextView mGrowthWeightFirst;
            TextView mGrowthWeightSecond;
            TextView mGrowthWeightUnitFirst;
            TextView mGrowthWeightUnitSecond;
            TextView mGrowthHeight;
            TextView mGrowthHeightUnit;
            TextView mGrowthHeadSize;
            TextView mGrowthHeadSizeUnit;
            TextView historyDays;
            TextView historyNote;
            TextView historyDate;
            TextView headSizeSimple;
            TextView weightSimple;
            TextView heightSimple;
        }
    }
}
