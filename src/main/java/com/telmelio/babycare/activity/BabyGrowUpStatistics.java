/*
 * Plots one baby's weight, height or head-size measurements as a line chart over reference
 * percentile curves. onCreate reads the current baby and the unit preferences, picks the starting
 * measure from the "showLifeRecord" extra, and wires three segmented groups: measure, reference
 * set, and age base (birth or due date). onResume loads the baby's gender and birth time, then
 * calls setChartViews, which hands off to one of three builders. Each builder turns record
 * timestamps into fractional months of age, adds the baby's series after the reference curves, and
 * sizes the x-window by screen orientation. An action-bar list switches babies or opens the baby
 * editor.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.ActionBarSpinnerAdapter;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.LifeRecordType;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycare.provider.StandardChartData;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.Log;
import com.telmelio.util.SegmentedRadioGroup;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Chart state lives in fields rather than in the views. The tab flags, iswho, isDob and
 * mLifeRecordType are read again by the listeners and by onConfigurationChanged, so they must be
 * kept in step with the radio checks.
 */
public class BabyGrowUpStatistics extends AppCompatActivity {

  private final static int   CHART_WEIGHT_STATISTICS  = 0;
  private final static int   CHART_HEIGHT_STATISTICS  = 1;
  private final static int   CHART_HEADSIZE_STATISTICS  = 2;

  /**
   * Rebuilt on each resume and replaced again by every builder. A title array's length must match
   * the series count and the colour and style arrays: six entries, or seven when the current-value
   * line is added.
   */
  private String[]           mWeighttitles;
  private String[]           mHeighttitles;
  private String[]           mHeadSizetitles;
  private DataCenter         mDataCenter;
  private BabyInfo           mBabyInfo;
  /**
   * After onCreate at most one flag is true. For a "showLifeRecord" value other than 0 to 2, all
   * stay false, and the reference and age-base listeners then redraw nothing until a measure
   * button is pressed.
   */
  private boolean            mIsWeightTab, mIsHeightTab, mIsHeadSizeTab;
  private int                mBabyID;
  private long               mBirthTime;
  /**
   * Set when the last record's fractional month equals today's. In that case no extra
   * current-value segment is drawn, and the flag is passed to buildRenderer.
   */
  private boolean            mIsWeightNowTime         = false, mIsHeightNowTime = false,mIsHeadNowTime = false;
  private LinearLayout       mChartLayout;
  /**
   * Static, so shared by every instance; each builder reassigns both arrays before building its
   * renderer. Index 5 is the baby's own series (red diamonds) and index 6 the optional black
   * current-value line.
   */
  private static int[]       mColors                 = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED };
  private static PointStyle[] mStyles                = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND };
  private Gender             mBoyOrGirl;
  private StandardChartData  mStandardChartData;
  private SegmentedRadioGroup mSegmentedRadioGroupChart;
  private SegmentedRadioGroup mSegmentedRadioGroupChart1;
  private SegmentedRadioGroup mSegmentedRadioGroupChart2;
  /**
   * false selects the button_cdc reference and true the button_who one; it is passed into
   * StandardChartData and getMonthsArray.
   */
  private boolean            iswho;
  /**
   * true counts ages from the stored birth date, false from the date returned by getbabytime. It
   * is also passed to each record query.
   */
  private boolean            isDob;
  private LifeRecordType     mLifeRecordType;
  private SharedPreferences  mSharedPreferences;
  /**
   * true plots centimetres; false multiplies stored values by CM_TO_INCH.
   */
  private boolean            mHeadUnit, mHeightUnit;
  /**
   * 0 selects kg, 1 lbs, and 2 lbs with oz.
   */
  private int                mWeightUnit;
  /**
   * Stays at -1 until the first navigation callback for a baby entry, which is only recorded here.
   */
  private int                 mPosition               = -1;
  private boolean             mIsChangeBaby           = false;
  private ActionBarSpinnerAdapter actionBarSpinnerAdapter;
  /**
   * Baby ids in list order; a navigation position is turned into a baby id by indexing this list.
   */
  private ArrayList<Integer> ids;
  private int                 mBabyAgeCalculateMethod;
  private long                starttime;
  private String              mImgUri;
  private int                 mBabySkin;
  private float               mFormatWeight, mLastWeight;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The theme has to be set before super.onCreate and setContentView so the inflated views use
    // it.
    ThemeSettings.setTheme(this);
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
    // Falls back to baby id 1 when none is stored. The skin preference is keyed by the id's
    // decimal string and defaults to 0.
    mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
    mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID), 0);
    mLifeRecordType = LifeRecordType.getLifeRecordType(intent.getIntExtra("showLifeRecord", 0));
    mHeadUnit = mSharedPreferences.getBoolean("head_unit", true);
    mHeightUnit = mSharedPreferences.getBoolean("height_unit", true);
    mWeightUnit = mSharedPreferences.getInt("weight_unit", 0);
    mBabyAgeCalculateMethod = mSharedPreferences.getInt(Preferences.AGE_CALCULATE_METHOD, 0);
    setContentView(R.layout.baby_growth_diagram);
    // Opened here because initActionBar reads the baby ids before onResume runs.
    mDataCenter = new DataCenter(this);
    mDataCenter.openDataBase();

    // Views must be looked up before the check calls below, which touch the segmented groups.
    findViews();
    iswho = false;
    isDob = true;
    // 0 = weight, 1 = height, 2 = head size
    switch (intent.getIntExtra("showLifeRecord", 0)) {
    case 0:
      mSegmentedRadioGroupChart.check(R.id.button_two);
      mIsWeightTab = true; mIsHeightTab = false; mIsHeadSizeTab = false;break;
    case 1:
      mSegmentedRadioGroupChart.check(R.id.button_three);
      mIsWeightTab = false; mIsHeightTab = true; mIsHeadSizeTab = false; break;
    case 2:
      mSegmentedRadioGroupChart.check(R.id.button_four);
      mIsWeightTab = false; mIsHeightTab = false; mIsHeadSizeTab = true; break;
    default:
      break;
    }
    // iswho and isDob were just set to false and true, so the CDC and birth-date buttons always
    // start checked.
    if(iswho) {
      mSegmentedRadioGroupChart1.check(R.id.button_who);
    } else {
      mSegmentedRadioGroupChart1.check(R.id.button_cdc);
    }
    if(isDob) {
      mSegmentedRadioGroupChart2.check(R.id.button_dob);
    } else {
      mSegmentedRadioGroupChart2.check(R.id.button_due);
    }

    // Listeners are attached only after the initial checks. That way those checks do not build a
    // chart before onResume has loaded the gender and birth time.
    mSegmentedRadioGroupChart.setOnCheckedChangeListener(mCheckedChangeListener);
    mSegmentedRadioGroupChart1.setOnCheckedChangeListener(mCheckedChangeListener1);
    mSegmentedRadioGroupChart2.setOnCheckedChangeListener(mCheckedChangeListener2);
    // Runs last because it needs the open DataCenter and mBabySkin.
    initActionBar();
  }

  private void initActionBar() {
    // The adapter starts with an empty list; its getBabyImage is later used by changeBabyIcon to
    // draw the action-bar icon.
    actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(this, new ArrayList<>());
    ActionBar actionBar = getSupportActionBar();
    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);

    // Callbacks are registered before the current baby is selected. The first callback for a baby
    // entry only records mPosition, so the initial selection does not restart the screen.
    getSupportActionBar().setListNavigationCallbacks(actionBarSpinnerAdapter, new ActionBarNavigationItemSelected());
    ids = mDataCenter.getAllBabyIDs();
    // A baby id of 0 means no current baby: the first entry is selected and the icon falls back to
    // a null image path.
    if (mBabyID != 0) {
      getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
      changeBabyIcon(mBabyID);
    } else {
      getSupportActionBar().setSelectedNavigationItem(0);
      changeBabyIcon(0);
    }
  }

  public class ActionBarNavigationItemSelected implements ActionBar.OnNavigationListener {
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
      // Re-reads BABY_ID from preferences instead of using the field, so an id saved by another
      // screen is seen.
      mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
      int size = mDataCenter.getAllBabyInfo().size();
      // position is 1-based. Positions up to the number of babies are babies; positions past that
      // are the action entries.
      int position = itemPosition + 1;
      Bundle bundle = new Bundle();
      // The add entry is expected right after the babies and the edit entry right after that.
      // Example with three babies: position 4 opens the editor in create mode and position 5 edits
      // the current baby.
      int newPosition = size + 1;
      if (position > size) {
        // With no current baby, the add entry is taken as position 2 and edit as 3, and choosing
        // position 1 shows the no-baby toast.
        if (mBabyID == 0) {
          if (position == 1) {
            Toast.makeText(getApplicationContext(), BabyGrowUpStatistics.this.getResources().getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
          }
          newPosition = 2;
        }
        if (position == newPosition) {
          Intent intent = new Intent(BabyGrowUpStatistics.this, BabyInfoEdit.class);
          bundle.putBoolean(BabyCarePlus.IS_UPDATE, false);
          intent.putExtras(bundle);
          startActivity(intent);
        } else if (position == (newPosition + 1)) {
          Intent intent = new Intent(BabyGrowUpStatistics.this, BabyInfoEdit.class);
          // Clears "isDrop_image_uri" before editing the current baby; commit writes
          // synchronously, before the editor starts.
          SharedPreferences.Editor editor = mSharedPreferences.edit();
          editor.putBoolean("isDrop_image_uri", false);
          editor.commit();
          bundle.putBoolean(BabyCarePlus.IS_UPDATE, true);
          bundle.putInt(BabyCarePlus.BABY_ID, mBabyID);
          intent.putExtras(bundle);
          if (mBabyID != 0) {
            startActivity(intent);
          } else {
            Toast.makeText(getApplicationContext(), BabyGrowUpStatistics.this.getResources().getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
          }
        }
        // After an action entry is chosen, the selection snaps back to the current baby so the
        // action row does not stay selected.
        if (mBabyID != 0) {
          getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
        } else {
          getSupportActionBar().setSelectedNavigationItem(0);
        }
      } else {
        // The first baby-entry callback only stores the position and changes nothing.
        if (mPosition == -1) {
          mPosition = position;
          return false;
        } else {
          // Switching babies finishes every tracked activity, then saves the new id and the
          // is_changed_baby flag before starting a fresh instance of this screen. Its onCreate
          // then reads the new BABY_ID.
          if (mBabyID != ids.get(itemPosition)) {
            restartBabyCareMain();
            changeBabyIcon(ids.get(itemPosition));
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(BabyCarePlus.BABY_ID, ids.get(itemPosition));
            editor.putBoolean("is_changed_baby", true);
            editor.commit();
            Intent intent = new Intent();
            intent.setClass(BabyGrowUpStatistics.this, BabyGrowUpStatistics.class);
            startActivity(intent);
          } else {
            // Reselecting the current baby only refreshes the icon.
            changeBabyIcon(ids.get(itemPosition));
            return false;
          }
        }
      }
      Log.i("ActionBar Navigation on click", "" + itemPosition);
      return false;
    }
  }

  /**
   * Static. It finishes every non-null activity in ThemeSettings.activityList and then empties the
   * list; the size is read once, before the loop.
   */
  public static void restartBabyCareMain() {
    int size = ThemeSettings.activityList.size();
    for (int i = 0; i < size; i++) {
      if (ThemeSettings.activityList.get(i) != null) {
        ((Activity) ThemeSettings.activityList.get(i)).finish();
      }
    }
    ThemeSettings.activityList.clear();
  }

  /**
   * Also replaces mBabyInfo with the chosen baby's record. The image path becomes null when the id
   * is 0, when the file does not exist, or when building the File throws (new File(null) throws
   * NullPointerException). getBabyImage then receives that null.
   */
  public void changeBabyIcon(int babyID) {
    if(babyID!=0){
      mBabyInfo = mDataCenter.getBabyInfoByID(babyID);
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
    }else {
      mImgUri=null;
    }
    Bitmap bitmap = actionBarSpinnerAdapter.getBabyImage(mImgUri);
    BitmapDrawable drawable = new BitmapDrawable(bitmap);
    getSupportActionBar().setIcon(drawable);
  }

  RadioGroup.OnCheckedChangeListener mCheckedChangeListener =new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // All three listeners check the group id, so each reacts only to its own segmented group.
      if (group.getId() == R.id.segment_text) {
        switch (checkedId) {
        // The first segment leaves the chart for the BabyGrowth screen and finishes this one.
        case R.id.button_one:
          Intent intent = new Intent(BabyGrowUpStatistics.this, BabyGrowth.class);
          startActivity(intent);
          finish();
          break;
        case R.id.button_two:
          setChartViews(
            mBabyID, 
            mBoyOrGirl,
            LifeRecordType.WEIGHT);
          // The tab flags are set after drawing because setChartViews does not read them; only the
          // reference and age-base listeners do.
          mIsWeightTab = true; mIsHeightTab = false; mIsHeadSizeTab = false;
          break;

        case R.id.button_three:
          setChartViews(
            mBabyID, 
            mBoyOrGirl, 
            LifeRecordType.HEIGHT);
          mIsWeightTab = false; mIsHeightTab = true; mIsHeadSizeTab = false;
          break;
        case R.id.button_four:
          setChartViews(
            mBabyID, 
            mBoyOrGirl, 
            LifeRecordType.HEADSIZE);
          mIsWeightTab = false; mIsHeightTab = false; mIsHeadSizeTab = true;
          break;
        default:
          break;
        }
      }
    }
  };

  RadioGroup.OnCheckedChangeListener mCheckedChangeListener1 =new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (group.getId() == R.id.segment_text1) {
        switch (checkedId) {
        case R.id.button_cdc:
          iswho = false;
          mSegmentedRadioGroupChart1.check(R.id.button_cdc);
          break;
        case R.id.button_who:
          iswho = true;
          mSegmentedRadioGroupChart1.check(R.id.button_who);
          break;
        default:
          break;
        }
        // The reference data is rebuilt with the new iswho before redrawing; the tab flags choose
        // which measure is drawn again.
        mStandardChartData = new StandardChartData(mBoyOrGirl, iswho);
        if (mIsWeightTab) {
          setChartViews(mBabyID, mBoyOrGirl,LifeRecordType.WEIGHT);
        }
        if (mIsHeightTab) {
          setChartViews(mBabyID, mBoyOrGirl,LifeRecordType.HEIGHT);
        }
        if (mIsHeadSizeTab) {
          setChartViews(mBabyID, mBoyOrGirl,LifeRecordType.HEADSIZE);
        }
      }
    }
  };

  RadioGroup.OnCheckedChangeListener mCheckedChangeListener2 =new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (group.getId() == R.id.segment_text2) {
        switch (checkedId) {
        case R.id.button_dob:
          isDob = true;
          mSegmentedRadioGroupChart2.check(R.id.button_dob);
          break;
        case R.id.button_due:
          isDob =false;
          mSegmentedRadioGroupChart2.check(R.id.button_due);
          break;
        default:
          break;
        }
        // StandardChartData does not take isDob, so the reference curves stay the same. The new
        // age base reaches the chart through the record queries and
        // getBabyMonthsInDoubleForGrowthChart.
        mStandardChartData = new StandardChartData(mBoyOrGirl, iswho);
        if (mIsWeightTab) {
          setChartViews(mBabyID, mBoyOrGirl,LifeRecordType.WEIGHT);
        }
        if (mIsHeightTab) {
          setChartViews(mBabyID, mBoyOrGirl,LifeRecordType.HEIGHT);
        }
        if (mIsHeadSizeTab) {
          setChartViews(mBabyID, mBoyOrGirl,LifeRecordType.HEADSIZE);
        }
      }
    }
  };

  private void findViews() {
    mSegmentedRadioGroupChart = (SegmentedRadioGroup) findViewById(R.id.segment_text);
    mSegmentedRadioGroupChart1 = (SegmentedRadioGroup) findViewById(R.id.segment_text1);
    mSegmentedRadioGroupChart2 = (SegmentedRadioGroup) findViewById(R.id.segment_text2);
    // The chart container is emptied and refilled on every redraw.
    mChartLayout = (LinearLayout) findViewById(R.id.chart);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Titles are reset on each resume; every builder overwrites its own array anyway before
    // building the dataset.
    mHeighttitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_height) };
    mWeighttitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_weight) };
    mHeadSizetitles= new String[] { "5%", "25%", "50%", "75%", "95%",getString(R.string.title_headSize)};

    // A new DataCenter is opened on each resume and replaces the field; onDestroy closes whichever
    // one the field holds then.
    mDataCenter = new DataCenter(this);
    mDataCenter.openDataBase();


    // Gender and birth time must be loaded before any chart is built. The age calculation uses
    // mBirthTime and the builders switch on the gender.
    mBabyInfo = mDataCenter.getBabyInfoByID(mBabyID);
    mBoyOrGirl = mBabyInfo.getGender();
    mBirthTime = mBabyInfo.getBirthDate();

    mStandardChartData = new StandardChartData(mBoyOrGirl, iswho);

    mDataCenter.getLatestLifeRecords(mBabyID);

    // Draws the measure in mLifeRecordType, which after a tab change holds the last one drawn.
    setChartViews(
        mBabyID, 
        mBoyOrGirl, 
        mLifeRecordType);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void setChartViews(int babyID, Gender gender,LifeRecordType mLifeRecordType) {
    // The parameter shadows the field and is copied into it, so onResume and
    // onConfigurationChanged redraw the same measure.
    this.mLifeRecordType = mLifeRecordType;
    // Existing chart views are removed first so only the newly built chart stays in the container.
    mChartLayout.removeAllViews();
    // A DataCenter created by this guard is not opened here.
    if (mDataCenter == null) {
      mDataCenter = new DataCenter(this);
    }
    // In due-date mode with no due date stored, the current baby's editor is opened once with
    // isfromgrowth. The chart is still built underneath.
    if (mDataCenter.getbabytime(mBabyID)==0 && isDob==false) {
      Intent intent = new Intent();
      intent.setClass(this,BabyInfoEdit.class);
      intent.putExtra("isfromgrowth", true);
      intent.putExtra(BabyCarePlus.IS_UPDATE, true);
      intent.putExtra(BabyCarePlus.BABY_ID, mBabyID);
      startActivity(intent);
    }
    // Each case adds the built chart at full width and wrapped height; an unmatched type leaves
    // the container empty.
    switch (this.mLifeRecordType) {
    case WEIGHT:
      mChartLayout.addView(buildWeightChartView(babyID, gender), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      break;
    case HEIGHT:
      mChartLayout.addView(buildHeightChartView(babyID, gender), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      break;
    case HEADSIZE:
      buildHeadSizeChartView(babyID, gender);
      mChartLayout.addView(buildHeadSizeChartView(babyID, gender), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      break;
    default:
      break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Closes the DataCenter currently held in the field.
    if (mDataCenter != null) {
      mDataCenter.closeDataBase();
    }
  }

  public GraphicalView buildHeadSizeChartView(int babyID, Gender gender) {
    // chartTitle stays null for any gender other than BOY and GIRL.
    String chartTitle = null;
    String xTitle = getString(R.string.age_month);
    String yTitle = null;
    if (mHeadUnit) {
      yTitle = getString(R.string.head_title_unit_cm);
    } else {
      yTitle = getString(R.string.head_title_unit_inch);
    }
    String chartUnit = null;
    if (mHeadUnit) {
      chartUnit = getString(R.string.cm);
    } else {
      chartUnit = getString(R.string.inch);
    }
    switch (gender) {
    case BOY:
      chartTitle = getString(R.string.boy_standard_headSize);
      break;
    case GIRL:
      chartTitle = getString(R.string.girl_standard_headSize);
      break;
    }
    // Queries with mBabyID rather than the babyID parameter; isDob selects the age base for the
    // query.
    LifeRecord[] headsizeLifeRecords = mDataCenter.getHeadSizeLifeRecords(mBabyID, 2, isDob);
    // Empty arrays when the query returns null, so a baby series is still added and the title,
    // colour and style counts stay at six.
    double[] headSizings = new double[] {};
    double[] babyMonths = new double[] {};
    double currentBabyMonth = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis());
    if (headsizeLifeRecords != null) {
      headSizings = new double[headsizeLifeRecords.length];
      babyMonths = new double[headsizeLifeRecords.length];
      for (int i = 0; i < headsizeLifeRecords.length; i++) {
        // Record times go through the same conversion as the current time. A record from today
        // therefore yields exactly the same value as currentBabyMonth, which the equality test
        // below relies on.
        babyMonths[i] = getBabyMonthsInDoubleForGrowthChart(headsizeLifeRecords[i].getCreateTime());
        if (mHeadUnit) {
          headSizings[i] = headsizeLifeRecords[i].getHeadSize();
        } else {
          headSizings[i] = headsizeLifeRecords[i].getHeadSize() * StandardChartData.CM_TO_INCH;
        }
      }
      // Only the last returned record is compared with today.
      if (babyMonths[headsizeLifeRecords.length - 1] == currentBabyMonth) {
        mIsHeadNowTime = true;
      }
    }
    List<double[]> headSizeStandardData = mStandardChartData.getHeadSizeStandardData(mHeadUnit);
    List<double[]> monthsArray = mStandardChartData.getMonthsArray(LifeRecordType.HEADSIZE, iswho);
    headSizeStandardData.add(headSizings);
    monthsArray.add(babyMonths);
    // When the last record is not from today, a seventh series draws a flat segment from that
    // record to now. Example: last value 42.0 cm at 4.48 months, now 6.10 months, giving points
    // (4.48, 42.0) and (6.10, 42.0), drawn in black with its own title.
    if (!mIsHeadNowTime && headsizeLifeRecords != null) {
      headSizeStandardData.add(new double[] { headSizings[headsizeLifeRecords.length - 1], headSizings[headsizeLifeRecords.length - 1] });
      monthsArray.add(new double[] { babyMonths[headsizeLifeRecords.length - 1], currentBabyMonth });
      mColors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED, Color.BLACK };
      mStyles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND, PointStyle.POINT };
      mHeadSizetitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_headSize), getString(R.string.chart_current_value) };
    } else {
      mColors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED };
      mStyles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND };
      mHeadSizetitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_headSize) };
    }
    XYMultipleSeriesRenderer renderer = StandardChartData.buildRenderer(mColors, mStyles, mIsHeadNowTime);
    renderer.setZoomButtonsVisible(true);
    renderer.setZoomEnabled(true);
    // Portrait shows 14 months, starting 13 months before now; landscape shows 44, starting 43
    // before. Example: now 20.00 months in portrait gives 7.00 to 21.00.
    double xChartMin;
    if (!isScreenChange()) {
      xChartMin = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis()) - 13;
    } else {
      xChartMin = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis()) - 43;
    }
    // A negative start is clamped to -1. Example: 5.50 months in portrait gives 5.50 - 13 = -7.50,
    // so the window is -1 to 13.
    if(xChartMin < 0){
      xChartMin = -1;
    }
    // Head-size y-range is 30 to 53 in cm, or 12 to 22 in inches. The two numeric arguments after
    // the colours also change with orientation: 10 and 10 in portrait, 40 and 10 in landscape.
    if (!isScreenChange()) {
      StandardChartData.setChartSettings(this, mBabySkin,
          renderer, chartTitle, xTitle, yTitle, xChartMin, xChartMin + 14, 
         (mHeadUnit ? 30 : 12), (mHeadUnit ? 53 : 22), 
          Color.BLACK, Color.BLACK, 10, 10,
          chartUnit, 
          currentBabyMonth);
    } else {
      StandardChartData.setChartSettings(this, mBabySkin,
          renderer, chartTitle, xTitle, yTitle, xChartMin, xChartMin + 44, 
         (mHeadUnit ? 30 : 12), (mHeadUnit ? 53 : 22), 
          Color.BLACK, Color.BLACK, 40, 10,
          chartUnit, 
          currentBabyMonth);
    }
    // buildDataset pairs titles, month arrays and value arrays by index, so the three lists must
    // have equal length: five percentile curves, the baby series and the optional segment.
    return ChartFactory.getLineChartView(this, StandardChartData.buildDataset(mHeadSizetitles, monthsArray, headSizeStandardData), renderer);
  }

  public GraphicalView buildHeightChartView(int babyID, Gender gender) {
    String chartTitle = null;
    String xTitle = getString(R.string.age_month);
    String yTitle = null;
    if (mHeightUnit) {
        yTitle = getString(R.string.title_unit_cm);
    } else {
        yTitle = getString(R.string.title_unit_inch);
    }
    String chartUnit = null;
    if (mHeightUnit) {
      chartUnit = getString(R.string.cm);
    } else {
      chartUnit = getString(R.string.inch);
    }
    // chartTitle stays null for any gender other than BOY and GIRL.
    switch (gender) {
    case BOY:
      chartTitle = getString(R.string.boy_standard_height);
      break;
    case GIRL:
      chartTitle = getString(R.string.girl_standard_height);
      break;
    }
    // Unlike the head-size query, this one uses the babyID parameter.
    LifeRecord[] heightLifeRecords = mDataCenter.getHeightLifeRecords(babyID, 2, isDob);
    double[] heightings = new double[] {};
    double[] babyMonths = new double[] {};
    double currentBabyMonth = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis());
    if (heightLifeRecords != null) {
      heightings = new double[heightLifeRecords.length];
      babyMonths = new double[heightLifeRecords.length];
      for (int i = 0; i < heightLifeRecords.length; i++) {
        babyMonths[i] = getBabyMonthsInDoubleForGrowthChart(heightLifeRecords[i].getCreateTime());
        if (mHeightUnit) {
          heightings[i] = heightLifeRecords[i].getHeight();
        } else {
          heightings[i] = heightLifeRecords[i].getHeight() * StandardChartData.CM_TO_INCH;
        }
      }
      // The current-value segment is skipped only when the last record's month equals today's.
      if (babyMonths[heightLifeRecords.length - 1] == currentBabyMonth) {
        mIsHeightNowTime = true;
      }
    }
    List<double[]> heightStandardData = mStandardChartData.getHeightStandardData(mHeightUnit);
    List<double[]> monthsArray = mStandardChartData.getMonthsArray(LifeRecordType.HEIGHT, iswho);
    heightStandardData.add(heightings);
    monthsArray.add(babyMonths);
    // Same extra flat segment as for head size, from the last height to today's month, with seven
    // colours, styles and titles.
    if (!mIsHeightNowTime && heightLifeRecords != null) {
      heightStandardData.add(new double[] { heightings[heightLifeRecords.length - 1], heightings[heightLifeRecords.length - 1] });
      monthsArray.add(new double[] { babyMonths[heightLifeRecords.length - 1], currentBabyMonth });
      mColors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED, Color.BLACK };
      mStyles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND, PointStyle.POINT };
      mHeighttitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_height), getString(R.string.chart_current_value) };
    } else {
      mColors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED };
      mStyles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND };
      mHeighttitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_height) };
    }
    XYMultipleSeriesRenderer renderer = StandardChartData.buildRenderer(mColors, mStyles, mIsHeightNowTime);
    renderer.setZoomButtonsVisible(true);
    renderer.setZoomEnabled(true);
    double xChartMin;
    // Same window rule as head size: 14 months in portrait or 44 in landscape, ending one month
    // past now and clamped to start at -1.
    if (!isScreenChange()) {
      xChartMin = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis()) - 13;
    } else {
      xChartMin = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis()) - 43;
    }
    if(xChartMin < 0){
      xChartMin = -1;
    }
    if (!isScreenChange()) {
      // Height y-range is 43 to 105 in cm, or 15 to 43 in inches.
      StandardChartData.setChartSettings(this, mBabySkin,
          renderer, chartTitle, xTitle, yTitle, xChartMin, xChartMin + 14, 
         (mHeightUnit ? 43 : 15), (mHeightUnit ? 105 : 43), 
          Color.BLACK, Color.BLACK, 10, 10,
          chartUnit, 
          currentBabyMonth);
    } else {
      StandardChartData.setChartSettings(this,mBabySkin,                         
          renderer, chartTitle, xTitle, yTitle, xChartMin, xChartMin + 44, 
         (mHeightUnit ? 43 : 15), (mHeightUnit ? 105 : 43), 
          Color.BLACK, Color.BLACK, 40, 10, 
          chartUnit, 
          currentBabyMonth);
    }
    // Titles, month arrays and value arrays are paired by index, so their lengths must agree.
    return ChartFactory.getLineChartView(this, StandardChartData.buildDataset(mHeighttitles, monthsArray, heightStandardData), renderer);
  }

  private double getBabyMonthsInDoubleForGrowthChart(long currentTime) {
    Calendar birth = Calendar.getInstance();
    // isDob decides the base date for the age: the birth date, or the due date from getbabytime.
    if(isDob){
      birth.setTimeInMillis(mBirthTime);
    }else{
      long dueTime= mDataCenter.getbabytime(mBabyID);
      // With no due date stored (0), the calculation continues with 0 as the base. Ages are then
      // measured from time 0 until a due date is saved and onResume rebuilds the chart.
      birth.setTimeInMillis(dueTime);
    }
    Calendar nowTime = Calendar.getInstance();
    nowTime.setTimeInMillis(currentTime);
    // age as {years, months, days}
    int[] age = TimeFormatter.BabyAgeCalculator.getNaturalAge(birth, nowTime);
    double month = age[1];
    int days = age[2];
    // days/30 is integer division, so dayMonths is a whole number here: 0 for fewer than 30 days, 1
    // for 30 to 59 days.
    double dayMonths = days/30;
    double dayFraction = 0;
    String dayFractionText = null;
    // From 30 to 59 days a whole month is added. Otherwise the days become a fraction of 31,
    // rounded half up to two decimals. Example: age {1, 3, 15} gives 15/31 ≈ 0.4839, rounded to
    // 0.48, then 3.48 months, plus 12 for the year, for 15.48.
    if(dayMonths == 1)
    { 
      dayMonths= days/30;
    }
    else 
    {
      // remaining days as a fraction of a month, rounded to two decimals
      dayFraction= days/31.f;
      // The float fraction is widened to double for BigDecimal, rounded, and turned back into a
      // double through its string form.
      BigDecimal decimal=new BigDecimal(dayFraction); 
      double roundedFraction =decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
      dayFractionText=Double.toString(roundedFraction).replaceAll(",", ".");
      dayMonths =Double.parseDouble(dayFractionText);
    }
    double months =  month+dayMonths;
    int years = age[0];
    double totalMonths = 0;
    // Whole years become 12 months each and are added to the fractional months. Example: {0, 3,
    // 30} gives 3 + 1 = 4.00, and {2, 0, 0} gives 24.00.
    if(years!= 0)
    {
      years=years*12;
      totalMonths= years + months;
    } else totalMonths= months;
    return  totalMonths;
  }

  public GraphicalView buildWeightChartView(int babyID, Gender gender) {
    String chartTitle = null;
    String xTitle = getString(R.string.age_month);
    String yTitle = null;
    // Weight units outside 0 to 2 leave both yTitle and chartUnit null.
    if (mWeightUnit == 0) {
        yTitle = getString(R.string.title_unit_kg);
    } else if (mWeightUnit == 1) {
        yTitle = getString(R.string.title_unit_lbs);
    } else if (mWeightUnit == 2) {
        yTitle = getString(R.string.title_unit_lbs_oz);
    }
    String chartUnit = null;
    if (mWeightUnit == 0) {
      chartUnit = getString(R.string.kg);
    } else if (mWeightUnit == 1) {
      chartUnit = getString(R.string.lbs);
    } else if (mWeightUnit == 2) {
      chartUnit = getString(R.string.lbs) + "," + getString(R.string.oz);
    }
    // A null gender makes the switch throw NullPointerException; it is logged here and the title
    // stays null.
    try {
      switch (gender) {
      case BOY:
        chartTitle = getString(R.string.boy_standard_weight);
        break;
      case GIRL:
        chartTitle = getString(R.string.girl_standard_weight);
        break;
      }
    } catch (Exception e) {
      Log.e("gender in 887", e);
    }
    // The weight query takes only the baby id and the age base, with mBabyID rather than the
    // parameter.
    LifeRecord[] weightLifeRecords = mDataCenter.getWeightLifeRecords(mBabyID, isDob);
    double[] weightings = new double[] {};
    double[] babyMonths = new double[] {};
    double currentBabyMonth = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis());
    if (weightLifeRecords != null) {
      weightings = new double[weightLifeRecords.length];
      babyMonths = new double[weightLifeRecords.length];
      for (int i = 0; i < weightLifeRecords.length; i++) {
        babyMonths[i] = getBabyMonthsInDoubleForGrowthChart(weightLifeRecords[i].getCreateTime());
		// Units 1 and 2 both plot decimal pounds via KG_TO_LB, and unit 0 plots the stored
		// kilograms. Any other unit leaves entries at 0.0.
		if(mWeightUnit == 1 || mWeightUnit == 2){
	        weightings[i] = weightLifeRecords[i].getWeight()*StandardChartData.KG_TO_LB;
	          }else if(mWeightUnit == 0){
	        weightings[i] = weightLifeRecords[i].getWeight();
	          }
      }
      if (babyMonths[weightLifeRecords.length - 1] == currentBabyMonth) {
        mIsWeightNowTime = true;
      }
    }
    List<double[]> weightStandardData = mStandardChartData.getWeightStandardData(mWeightUnit);
    List<double[]> monthsArray = mStandardChartData.getMonthsArray(LifeRecordType.WEIGHT, iswho);
    weightStandardData.add(weightings);
    monthsArray.add(babyMonths);
    // When the last weight is not from today, a black flat segment runs from it to the current
    // month as a seventh series.
    if (!mIsWeightNowTime && weightLifeRecords != null) {
      weightStandardData.add(new double[] { weightings[weightLifeRecords.length - 1], weightings[weightLifeRecords.length - 1] });
      monthsArray.add(new double[] { babyMonths[weightLifeRecords.length - 1], currentBabyMonth });
      mColors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED, Color.BLACK };
      mStyles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND, PointStyle.POINT };
      mWeighttitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_weight), getString(R.string.chart_current_value) };
    } else {
      mColors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED };
      mStyles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.DIAMOND };
      mWeighttitles = new String[] { "5%", "25%", "50%", "75%", "95%", getString(R.string.title_weight) };

    }
    XYMultipleSeriesRenderer renderer = StandardChartData.buildRenderer(mColors, mStyles, mIsWeightNowTime);
    renderer.setZoomButtonsVisible(true);
    renderer.setZoomEnabled(true);
    double xChartMin;
    // Same 14-month portrait or 44-month landscape window, clamped to start at -1.
    if (!isScreenChange()) {
      xChartMin = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis()) - 13;
    } else {
      xChartMin = getBabyMonthsInDoubleForGrowthChart(System.currentTimeMillis()) - 43;
    }
    if(xChartMin < 0){
      xChartMin = -1;
    }
    if (!isScreenChange()) {
      // Weight y-range is 2 to 18 in kg, or 5 to 40 for either pound unit.
      StandardChartData.setChartSettings(this, mBabySkin,
          renderer, chartTitle, xTitle, yTitle, xChartMin, xChartMin + 14, 
         (mWeightUnit == 1 || mWeightUnit == 2? 5 : 2), (mWeightUnit == 1 || mWeightUnit == 2? 40 : 18), 
          Color.BLACK, Color.BLACK, 10, 10,
          chartUnit, 
          currentBabyMonth);
    } else {
      StandardChartData.setChartSettings(this,mBabySkin,                         
          renderer, chartTitle, xTitle, yTitle, xChartMin, xChartMin + 44, 
         (mWeightUnit == 1 || mWeightUnit == 2? 5 : 2), (mWeightUnit == 1 || mWeightUnit == 2? 40 : 18), 
          Color.BLACK, Color.BLACK, 40, 10,
          chartUnit, 
          currentBabyMonth);
    }
    // Titles, month arrays and values must have equal length because buildDataset pairs them by
    // index.
    return ChartFactory.getLineChartView(this, StandardChartData.buildDataset(mWeighttitles, monthsArray, weightStandardData), renderer);
  }


  /**
   * Returns true only for landscape; portrait and any other orientation value return false.
   */
  public boolean isScreenChange() {
    Configuration configuration = this.getResources().getConfiguration();
    int orientation = configuration.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return true;
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      return false;
    } else {
      return false;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The flag is set by a baby switch in the navigation callback. A first back press then opens
    // BabyCareMain and finishes this screen; the flag is not cleared here, and the key still goes
    // to super.
    mIsChangeBaby = mSharedPreferences.getBoolean("is_changed_baby", false);
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && mIsChangeBaby) {
      Intent intent = new Intent(BabyGrowUpStatistics.this, BabyCareMain.class);
      startActivity(intent);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.baby_growupstatistics_menu, menu);
    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Redraws so the x-window and the settings arguments follow the new orientation.
    setChartViews(
	      mBabyID, 
	      mBoyOrGirl, 
	      mLifeRecordType);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    Intent intent;
    // ADD opens BabyGrowUpEdit in create mode with the baby spinner shown. The method returns true
    // for every item, including ones it does not handle.
    if (itemId == R.id.ADD) {
      intent = new Intent(this, BabyGrowUpEdit.class);
      intent.putExtra(BabyCarePlus.IS_UPDATE, false);
      intent.putExtra(BabyCarePlus.IS_HIDE_CHANGE_BABY_SPINNER, false);
      startActivity(intent);
    }
    return true;
  }
}
