/*
 * Shows one baby's record history as swipeable pages under a tab strip: an icon page, the selected
 * day, a month view and a per-category page that stays hidden until a category is picked. onCreate
 * reads the shared preferences, builds the pager and the action-bar baby spinner, and computes the
 * day's statistics summary. onResume opens the DataCenter database, reloads baby data and restores
 * the saved page, and onPause closes the database again. The menu flags, the remembered page
 * number, the sort tag and the filter value live in preferences and fields that the page listener,
 * onPrepareOptionsMenu and the share and sort actions all read. Switching baby restarts this
 * activity.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.babycare.dialog.FilterCallBack;
import com.telmelio.babycare.dialog.FilterDialog;
import com.telmelio.babycare.provider.ActionBarSpinnerAdapter;
import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.CurrentDayStatistics;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.HistoryCategoryFragment;
import com.telmelio.babycare.provider.HistoryDataFactory;
import com.telmelio.babycare.provider.HistoryViewpaeAdapter;
import com.telmelio.babycare.util.AsyncImageLoader;
import com.telmelio.babycare.util.CreateShareImage;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.AlarmAlertWakeLock;
import com.telmelio.util.FileUtils;
import com.telmelio.util.Log;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class History extends AppCompatActivity implements HistoryCategoryFragment.OnArticleSelectedListener, TitlePageIndicator.OnCenterItemClickListener {

    private static final int ADD_EVENT = 0;
    /**
     * Id handled by onCreateDialog, which builds the add-photo chooser for it.
     */
    private static final int DIALOG = 1;
    /**
     * These five tags are also the positions in the sort dialog list in onOptionsItemSelected and
     * the values stored under eventSortByTag, so their order must match that list and
     * getEventSortBySortTag.
     */
    private static final int EVENT_SORTBY_EVENTTYPE_ASC = 0;// 按事件类型正序
    private static final int EVENT_SORTBY_STARTTIME_ASC = 1;// 按事件开始时间正序
    private static final int EVENT_SORTBY_STARTTIME_DESC = 2;// 按事件开始时间反序
    private static final int EVENT_SORTBY_ENDTIME_ASC = 3;// 按事件结束时间正序
    private static final int EVENT_SORTBY_ENDTIME_DESC = 4;// 按事件结束时间反序

    /**
     * Index of the page last shown, taken from historymianpageNum and updated on every page
     * change.
     */
    private int mMenuId;

    /**
     * Preferences file shared across the app: current baby id, saved page, sort tag, filter value,
     * statistics switch and widget-to-baby mapping are all read from it here.
     */
    private SharedPreferences SHARED_PREFERENCES;//是一个接口
    private ImageButton mAddEventButton2;
    private ImageButton mGotoCalender;
    private ImageButton mEventFilterButton;
    private ImageButton mGotoScheduler;
    private ExpandableTextView mExpandableTextView;
    /**
     * True when the day's statistics contain a nonzero figure; showEventStatistics sets it and
     * every visibility decision for the summary panel checks it.
     */
    private Boolean mIsExpandableTextView = true;
    private boolean iseventedit;


    private ViewPager mPager;
    private TabPageIndicator mIndicator;

    private int mBabyID;
    private int mBabySkin;
    private String mBabyName;
    private long mBirthDate;
    private boolean mHasFilter;
    private int filter;

    private int mSolidUnitType;
    private long mSelectTime;

    private HistoryDataFactory historyDataFactory;
    /**
     * Text of the day used for sharing; bindDiaryToHash appends the diary to it, then
     * setContentText replaces it with the factory's text.
     */
    private String mAllDayContent = ""; // for share

    /**
     * mCurrentEventSortTag stays -1 until a sort is picked in this session; callers then fall back
     * to mDefaultEventSortTag loaded from preferences.
     */
    private int mCurrentEventId;
    private int mCurrentEventSortTag = -1;
    private int mDefaultEventSortTag = 2;
    /**
     * Set when an item is picked in the sort dialog and cleared when its save button is pressed,
     * so save only re-sorts after a real choice.
     */
    private boolean mIsSortByChanged;

    private AsyncImageLoader mAsyncImageLoader;

    private Format mSystemDateFormat;
    private DataCenter mDataCenter;
    public Context mContext;
    private BabyCarePlus mBabyCarePlus;// 提供应用程序上下文对象
    private BabyInfo mBabyInfo;// 指向宝宝信息的对象
    private String mImgUri;

    public static final int SHARE_PHOTO = 0x0;// 0
    public static final int SHARE_RECORD = 0x1;// 1
    /**
     * Last list built by setContentText; the share action renders it into an image.
     */
    private List<Map<String, Object>> currentHistoryItem;

    private ActionBarSpinnerAdapter actionBarSpinnerAdapter;
    public static String AUDIO_FILE_SYSTEM = "/BabyCareData/audio";
    /**
     * Collects every diary item built by bindDiaryToHash; emptied in onPause.
     */
    private ArrayList<Map<String, Object>> mHistoryItems;
    private Adapter mHistoryadapter;
    private int[] mBulletImages;
    /**
     * From the launching intent; when true the pager opens on the day page whatever page was
     * saved.
     */
    private boolean setViewPagePosition;
    /**
     * select and isfrommain carry the event_tracker_filter extra from onCreate to onResume, which
     * opens that category once and clears the flag.
     */
    private int select;
    private boolean isfrommain;
    private final int mOldTouchValue = 0;
    private final boolean mIsTouchMove = false;

    /**
     * The selected day; it drives the tab title, the day list, the statistics and the start date
     * given to a new record.
     */
    private Calendar mCurrentDateCalendar;
    private HistoryViewpaeAdapter mAdapter;
    private Map<String, Object> mItem;
    private int mScreenWidth;
    ArrayList<String> mPhotoUris = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        mContext = this;
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        SHARED_PREFERENCES = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mAsyncImageLoader = new AsyncImageLoader(this);

        // A widget launch maps its widget id to a baby through the key TheSelectedBabyIDToWidget
        // plus the id, e.g. widget 5 reads TheSelectedBabyIDToWidget5; a found id becomes the
        // current baby before BABY_ID is read below. Without the extra the id is -1 and nothing
        // changes unless such a key exists.
        if (null != bundle) {
            try {
                int widgetId = bundle.getInt("appWidgetId", -1);
                int asignedBabyId = SHARED_PREFERENCES.getInt("TheSelectedBabyIDToWidget" + widgetId, -1);
                if (-1 != asignedBabyId) {
                    SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
                    editor.putInt(BabyCarePlus.BABY_ID, asignedBabyId);
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The layout must be set before findViews resolves ids from it; findViews also reads
        // SHARED_PREFERENCES, which is why it is loaded above.
        setContentView(R.layout.baby_history);
        findViews();

        mBabyCarePlus = (BabyCarePlus) this.getApplicationContext();
        mSystemDateFormat = TimeFormatter.getSystemDateFormat(this);

        mHistoryItems = new ArrayList<Map<String, Object>>();
        // With nothing saved, the default sort is start time descending (tag 2).
        mDefaultEventSortTag = SHARED_PREFERENCES.getInt("eventSortByTag", EVENT_SORTBY_STARTTIME_DESC);
        mSolidUnitType = SHARED_PREFERENCES.getInt("solid_unit", 0);

        // The baby id defaults to 1, and the skin is stored under the baby id itself as the key,
        // e.g. key "3" for baby 3.
        mBabyID = SHARED_PREFERENCES.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = SHARED_PREFERENCES.getInt(String.valueOf(mBabyID), 0);
        mDataCenter = new DataCenter(this);
        // The factory takes the same DataCenter, so both share one database connection.
        historyDataFactory = new HistoryDataFactory(this, SHARED_PREFERENCES, mDataCenter);
        setOnClickListeners();
        //手机屏幕数据
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mCurrentDateCalendar = Calendar.getInstance();
        mSelectTime = System.currentTimeMillis();
        // SelectedTime picks the day to show; without it the calendar stays on now.
        if (null != bundle) {
            mSelectTime = bundle.getLong("SelectedTime", System.currentTimeMillis());
            mCurrentDateCalendar.setTimeInMillis(mSelectTime);
            setViewPagePosition = bundle.getBoolean("setviewpageposition", false);
            // Only values 0 or above request the category page; -1 means the extra is absent.
            if (bundle.getInt("event_tracker_filter", -1) >= 0) {
                isfrommain = true;
                select = bundle.getInt("event_tracker_filter");
            }
        }
        // setIndicator creates mAdapter, which the rest of onCreate uses, so it must run first.
        setIndicator(setViewPagePosition);//顶部eventtype判断

        mMenuId = SHARED_PREFERENCES.getInt("historymianpageNum", 1);
        // The summary panel shows only when the restored page is the day page and
        // showEventStatistics found content.
        if ((SHARED_PREFERENCES.getInt("historymianpageNum", 1) == 1) && (mIsExpandableTextView)) {
            mExpandableTextView.setVisibility(View.VISIBLE);
        } else {
            mExpandableTextView.setVisibility(View.GONE);
        }
        // The filter button icon signals whether a nonzero filter is saved.
        if (SHARED_PREFERENCES.getInt(FilterDialog.FILTER_VALUE, 0) != 0) {
            mEventFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_filter_select_selector));
        } else {
            mEventFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_filter_selector));
        }

        // Runs after mBabyID and mBabySkin are read, because it selects that baby in the spinner
        // and colours the bar with the skin.
        initActionBar();
        showEventStatistics();
        // A category request exposes the hidden fourth page: store the type under selscttypeid,
        // raise the page count by one, title page 3 from getEventName, then select it. onResume
        // and onArticleSelected follow the same steps.
        int selectedtypeid = getIntent().getIntExtra("history_category_type", -1);
        if (selectedtypeid != -1) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putInt("selscttypeid", selectedtypeid);
            editor.apply();
            mAdapter.setCount(mAdapter.getCount() + 1);
            String title3 = getEventName(selectedtypeid);
            mAdapter.mTitle[3] = title3;
            mIndicator.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
            Log.v(selectedtypeid + "idididididi");
            mPager.setCurrentItem(3);
        }

    }

    /**
     * Finishes each non-null activity recorded in ThemeSettings.activityList and empties the list,
     * so a baby switch starts from a fresh History.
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


    //顶部栏设置
    private void setIndicator(Boolean isSetPosition) {
        // 自定义pageradapter
        mAdapter = new HistoryViewpaeAdapter(getSupportFragmentManager(), this);
        // The indicator is bound after the adapter is set, since it reads the pages from the
        // pager.
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        // Tapping the selected day's tab again is the centre-item click that opens its date picker.
        mIndicator.setOnTabReselectedListener(position -> { if (position == 1) onCenterItemClick(position); });
        //恢复上次退出时所在的页面
        int mRestPage = SHARED_PREFERENCES.getInt("historymianpageNum", 1);
        //显示4个页面，icon，本日，的记录，本月，的记录，分类记录
        mAdapter.setCount(mAdapter.getCount() - 1);
        // A forced position opens the day page (1) and hides the summary panel.
        if (isSetPosition) {

            mExpandableTextView.setVisibility(View.GONE);
            mRestPage = 1;
        }
        // The count was lowered by one just above, which leaves the category page out until a
        // category is picked; notifying the indicator makes its tabs match.
        mIndicator.notifyDataSetChanged();//通知viewpageindicator有数据更新
        mPager.setCurrentItem(mRestPage);
        // All three menu items start visible; page changes hide some of them.
        mIsExport = true;
        mIsShare = true;
        mIsSortby = true;
        //viewpager滑动方法
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }


            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Per page: 0 hides share and sort and writes isshow true; 1 shows every item and the
            // panel when enabled and filled; 2 hides share, sort, export and all four buttons; 3
            // hides only filter and scheduler. Every other page keeps filter and scheduler
            // visible.
            public void onPageSelected(int position) {
                if ((position == 0) || (position == 2)) {
                    mExpandableTextView.setVisibility(View.GONE);
                }
                if (position == 1) {
                    mIsExport = true;
                    mIsShare = true;
                    mIsSortby = true;
                    // Invalidating makes onPrepareOptionsMenu run with the flags just set.
                    ActivityCompat.invalidateOptionsMenu(History.this);
                    if ((SHARED_PREFERENCES.getBoolean("enable_statistics_in_history", true)) && (mIsExpandableTextView)) {
                        mExpandableTextView.setVisibility(View.VISIBLE);
                    } else {
                        mExpandableTextView.setVisibility(View.GONE);
                    }

                }
                if (position == 2) {
                    mIsShare = false;
                    mIsSortby = false;
                    mIsExport = false;

                    mAddEventButton2.setVisibility(View.GONE);
                    mGotoCalender.setVisibility(View.GONE);
                    mEventFilterButton.setVisibility(View.GONE);
                    mGotoScheduler.setVisibility(View.GONE);

                    ActivityCompat.invalidateOptionsMenu(History.this);

                } else {
                    // Pages other than 2 fall through here; position 3 is the category page.
                    if (position == 3) {
                        mEventFilterButton.setVisibility(View.GONE);
                        mGotoScheduler.setVisibility(View.GONE);

                    } else {
                        mEventFilterButton.setVisibility(View.VISIBLE);
                        mGotoScheduler.setVisibility(View.VISIBLE);
                    }
                    mAddEventButton2.setVisibility(View.VISIBLE);

                    // isshow records whether the icon page is the one on screen.
                    if (position == 0) {
                        mIsShare = false;
                        mIsSortby = false;
                        SharedPreferences.Editor localEditor = SHARED_PREFERENCES.edit();
                        localEditor.putBoolean("isshow", true);
                        localEditor.apply();
                    } else {
                        SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
                        editor.putBoolean("isshow", false);
                        editor.apply();
                    }
                    mGotoCalender.setVisibility(View.VISIBLE);
                }
                // This second invalidation applies the flags cleared for page 0.
                ActivityCompat.invalidateOptionsMenu(History.this);
                // The page is persisted so onCreate and onResume reopen it.
                mMenuId = position;
                SharedPreferences.Editor localEditor = SHARED_PREFERENCES.edit();
                localEditor.putInt("historymianpageNum", position);
                localEditor.apply();
            }
        });
        showEventStatistics();
        android.util.Log.v("huangsahohua3", String.valueOf(mIsExpandableTextView));
        // showEventStatistics may have found no content; the panel then stays hidden whatever the
        // page code did.
        if (!mIsExpandableTextView) {
            mExpandableTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both dates use the same pattern, so equal strings mean the same calendar day and the tab
     * reads "today". Otherwise splitting on "-" gives year, " MM " and "dd", and the tab shows "
     * MM -dd" with the pattern's spaces kept.
     */
    private void setTitle(Calendar mCurrentDateCalendar) {
        String mBottomDate = "yyyy- MM -dd";
        String[] param = null;
        SimpleDateFormat selectedFormat = new SimpleDateFormat(mBottomDate);
        String selectedDate = selectedFormat.format(mCurrentDateCalendar.getTime());
        SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy- MM -dd");
        String currentDate = todayFormat.format(Calendar.getInstance().getTime());
        if (currentDate.equals(selectedDate)) {
            mAdapter.mTitle[1] = History.this.getString(R.string.today);//****************判断日期显示是否为今天
        } else {
            param = selectedDate.split("-");
            selectedDate = param[1] + "-" + param[2];
            mAdapter.mTitle[1] = selectedDate;
        }
        mIndicator.notifyDataSetChanged();
    }

    public void onResume() {
        super.onResume();

        //加载背景
        ThemeSettings.setPagerBackground(mContext, mPager);
        //加载indicator背景
        ThemeSettings.setIndicatorBackground(mContext, mIndicator);

        // The wake lock taken here is released in onPause under the same preference.
        if (SHARED_PREFERENCES.getBoolean("keep_screen_on", false)) {
            AlarmAlertWakeLock.acquireScreenWakeLock(this);
        }


        // The database opened here is closed in onPause; the queries below depend on it.
        mDataCenter.openDataBase();
        mDataCenter.getLatestLifeRecords(mBabyID);
        BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyID);
        mBabyName = babyInfo.getBabyName();
        showEventStatistics();
        mBirthDate = babyInfo.getBirthDate();//生日
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);

        int page;
        int mRestPage = SHARED_PREFERENCES.getInt("historymianpageNum", 1);
        // A pending category request from onCreate wins over the saved page; commit writes
        // synchronously before the category page is shown, and clearing the flag lets later
        // resumes restore the saved page.
        if ((isfrommain)) {

            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putInt("selscttypeid", select);
            editor.commit();
            mAdapter.setCount(mAdapter.getCount() + 1);

            String title3 = getEventName(select);
            mAdapter.mTitle[3] = title3;
            mIndicator.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
            page = 3;

            isfrommain = false;
        } else {
            page = mRestPage;
            // A forced position overrides the saved page with the day page.
            if (setViewPagePosition) {
                page = 1;
            }
        }

        // Hidden here; onPageSelected shows it again for page 1 when statistics are enabled and
        // present.
        mExpandableTextView.setVisibility(View.GONE);

        mPager.setCurrentItem(page);

        // The day tab title follows mCurrentDateCalendar, which SelectedTime or the date picker
        // may have moved.
        setTitle(mCurrentDateCalendar);
        mIndicator.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();


        // With at least one baby its info and the app's event infos are reloaded; with none the
        // default skin 0 is used.
        int babyCount = mDataCenter.getBabyCount();
        mBabyID = SHARED_PREFERENCES.getInt(BabyCarePlus.BABY_ID, 1);
        if (babyCount > 0) {
            mBabySkin = SHARED_PREFERENCES.getInt(String.valueOf(mBabyID), 0);
            mBabyInfo = mDataCenter.getBabyInfoByID(mBabyID);
            mBabyCarePlus.clear();
            mBabyCarePlus.loadEventInfos();
        } else {
            mBabySkin = 0;
        }
        // Age text for today, measured from the current baby's birth date.
        TextView babyDay = (TextView) findViewById(R.id.baby_day);
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(mDataCenter.getBabyInfoByID(mBabyID).getBirthDate());
        babyDay.setText(Html.fromHtml(PublicFunction.getBabyAgeInfo(1,
                History.this, startDate, Calendar.getInstance(), 2)));


        if (!mIsExpandableTextView) {
            mExpandableTextView.setVisibility(View.GONE);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The spinner rows are redrawn for the new configuration.
        actionBarSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Id 0 means no baby. An image path is kept only when that file exists, and any exception
     * while checking it also leaves null, which is what getBabyImage gets when there is no usable
     * image.
     */
    public void changeBabyIcon(int id) {
        if (0 != id) {
            mBabyInfo = mDataCenter.getBabyInfoByID(id);
            try {
                if (new File(mBabyInfo.getImgUri()).exists()) {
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
        BitmapDrawable bm = new BitmapDrawable(bitmap);
        getSupportActionBar().setIcon(bm);
    }

    /**
     * Turns the action bar into a baby spinner. ids holds the baby ids in spinner order and is
     * what the navigation listener uses to turn a position into a baby id.
     */
    private void initActionBar() {
        actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(this, new ArrayList<>());
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ThemeSettings.setActionBarBackground(actionBar, mBabySkin, this);
            /* set the spinner */
        getSupportActionBar().setListNavigationCallbacks(actionBarSpinnerAdapter, new ActionBarNavigationItemSelected());
        ids = mDataCenter.getAllBabyIDs();
        if (mBabyID != 0) {
            // Selecting an item triggers the first navigation callback, which the mPosition guard
            // only records.
            getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
            changeBabyIcon(mBabyID);
        } else {
            getSupportActionBar().setSelectedNavigationItem(0);
            changeBabyIcon(0);
        }
    }

    /**
     * Visibility flags for the share, export and sort menu items, set by the page listener.
     */
    private boolean mIsShare = true;
    private boolean mIsExport = true;
    private boolean mIsSortby = true;
    /**
     * Stays -1 until the first navigation callback arrives.
     */
    private int mPosition = -1;
    private ArrayList<Integer> ids;
    /**
     * Read from is_changed_baby in onBackPressed.
     */
    private boolean mIsChangeBaby = false;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The flags are applied and then reset to true, so each hide lasts for one menu
        // preparation; onPageSelected sets them again before each invalidate.
        menu.findItem(R.id.menu_share).setVisible(mIsShare);
        menu.findItem(R.id.menu_export).setVisible(mIsExport);
        menu.findItem(R.id.menu_sort_by).setVisible(mIsSortby);
        mIsExport = true;
        mIsShare = true;
        mIsSortby = true;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Spinner positions below the baby count are babies; the two after them are "add baby" and
     * "edit baby". The position is made 1-based first: with 3 babies, position 3 becomes 4 and 4 -
     * 3 = 1 opens add, while position 4 gives 2 and opens edit.
     */
    public class ActionBarNavigationItemSelected implements ActionBar.OnNavigationListener {
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            mBabyID = SHARED_PREFERENCES.getInt(BabyCarePlus.BABY_ID, 1);
            int size = mDataCenter.getAllBabyInfo().size();
            itemPosition += 1;
            Bundle bunble = new Bundle();
            if (itemPosition <= size) {
                // The first callback comes from initActionBar's own selection and must not switch
                // baby.
                if (mPosition == -1) {
                    mPosition = itemPosition;
                    return false;
                }
                // Picking the baby already current only refreshes its icon.
                if (mBabyID == ids.get(itemPosition - 1)) {
                    changeBabyIcon(ids.get(itemPosition - 1));
                    return false;
                }
                // A different baby: finish tracked activities, save the new id with
                // is_changed_baby set so Back later goes to BabyCareMain, and start a new History
                // for it.
                restartBabyCareMain();
                changeBabyIcon(ids.get(itemPosition - 1));
                SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
                editor.putInt(BabyCarePlus.BABY_ID, ids.get(itemPosition - 1));
                editor.putBoolean("is_changed_baby", true);
                editor.apply();
                Intent intent = new Intent();
                intent.setClass(History.this, History.class);
                History.this.startActivity(intent);

                return false;
            } else {
                // With no current baby the size is treated as 1, so itemPosition 2 gives 1 and
                // opens add, and 3 gives 2 and reaches edit, which only shows the no-baby toast.
                if (0 == mBabyID) {
                    if (itemPosition == 1) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
                    }
                    size = 1;
                }
                if ((itemPosition - size) == 1) {
                    Intent abIntent = new Intent(History.this, BabyInfoEdit.class);
                    bunble.putBoolean(BabyCarePlus.IS_UPDATE, false);
                    abIntent.putExtras(bunble);
                    startActivity(abIntent);
                } else {
                    if ((itemPosition - size) == 2) {
                        Intent abIntent = new Intent(History.this, BabyInfoEdit.class);
                        SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
                        editor.putBoolean("isDrop_image_uri", false);
                        editor.apply();
                        abIntent.putExtra(BabyCarePlus.IS_UPDATE, true);
                        abIntent.putExtra(BabyCarePlus.BABY_ID, mBabyID);
                        if (0 != mBabyID) {
                            startActivity(abIntent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // After an add or edit entry the spinner goes back to the current baby, so the
                // action entry does not stay selected.
                if (0 != mBabyID) {
                    getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
                } else {
                    getSupportActionBar().setSelectedNavigationItem(0);
                }


                return false;
            }
        }
    }


    protected void onPause() {
        // Releases the lock taken in onResume under the same preference.
        if (SHARED_PREFERENCES.getBoolean("keep_screen_on", false)) {
            AlarmAlertWakeLock.release();
        }
        super.onPause();
        mHistoryItems.clear();
        // Closed here and reopened in onResume, so DataCenter queries belong between the two.
        mDataCenter.closeDataBase();
    }

    private void findViews() {
        mAddEventButton2 = (ImageButton) findViewById(R.id.add_record);
        mGotoCalender = (ImageButton) findViewById(R.id.img_calendar);
        mEventFilterButton = (ImageButton) findViewById(R.id.img_filter);
        mGotoScheduler = (ImageButton) findViewById(R.id.img_scheduler);

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.pager);


        //statistics
        setUpStatisticsView();
    }

    private void setUpStatisticsView() {
        mExpandableTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        int mRestPage = SHARED_PREFERENCES.getInt("historymianpageNum", 1);
        // The panel is hidden only when statistics are switched off and the saved page is not the
        // day page; in every other case the long-press handler is installed.
        if (!SHARED_PREFERENCES.getBoolean("enable_statistics_in_history", true) && mRestPage != 1) {
            mExpandableTextView.setVisibility(View.GONE);
        } else {
            initialStatisticsViews(mExpandableTextView);
        }
    }

    private ExpandableTextView initialStatisticsViews(final ExpandableTextView expandableTextView) {
        // Returning false leaves the long click unconsumed.
        expandableTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openOptionsDialogs(expandableTextView);
                return false;
            }

        });
        return expandableTextView;
    }

    private void openOptionsDialogs(final ExpandableTextView expandableTextView) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.hide_daily_statistics);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turning the switch off is what onPageSelected checks before showing the panel on
                // page 1; commit writes it at once.
                SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();

                editor.putBoolean("enable_statistics_in_history", false);
                editor.commit();
                expandableTextView.setVisibility(View.GONE);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void setOnClickListeners() {
        // Three buttons share one listener that switches on view id; the filter button has its
        // own.
        mAddEventButton2.setOnClickListener(btnOnClickListener);
        mGotoCalender.setOnClickListener(btnOnClickListener);
        mGotoScheduler.setOnClickListener(btnOnClickListener);
        mEventFilterButton.setOnClickListener(btnEventFilterOnClickListener);
    }

    View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {

                case R.id.add_record:
                    ShowAddDialog();
                    break;
                case R.id.img_calendar:
                    // The calendar replaces this screen, since this activity finishes after
                    // starting it; the scheduler below is started on top of it instead.
                    Intent intent2 = new Intent(History.this, DateWidget.class);
                    bundle.putInt("activityId", 2);
                    intent2.putExtras(bundle);
                    History.this.startActivity(intent2);
                    History.this.finish();
                    break;
                case R.id.img_scheduler:
                    Intent intent3 = new Intent(History.this, Schedular.class);
                    bundle.putInt("activityId", 2);
                    intent3.putExtras(bundle);
                    History.this.startActivity(intent3);

                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener btnEventFilterOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            new FilterDialog(History.this, SHARED_PREFERENCES.getInt(FilterDialog.FILTER_VALUE, 0),
                    new FilterCallBack() {
                        @Override
                        public void onCallBack(FilterDialog dialog, int filter) {
                            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
                            editor.putInt(FilterDialog.FILTER_VALUE, filter);
                            editor.commit();
                            SHARED_PREFERENCES.getInt("historymianpageNum", 1);
                            if (SHARED_PREFERENCES.getInt(FilterDialog.FILTER_VALUE, 0) != 0) {
                                mEventFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_filter_select_selector));

                            } else {
                                mEventFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_filter_selector));

                            }

                            mAdapter.mHistoryToday.sort(mCurrentEventSortTag < 0 ? mDefaultEventSortTag : mCurrentEventSortTag);
                            mAdapter.mHistoryEarlier.filter(mCurrentEventSortTag < 0 ? mDefaultEventSortTag : mCurrentEventSortTag, 0);
                        }
                    }).showDialog();
        }
    };

    AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(History.this, DiaryGallery.class);
            Bundle bundle = new Bundle();
            // the first comma-separated field of each entry is the event id
            bundle.putInt("eventID", Integer.parseInt(mPhotoUris.get(position).split(",")[0]));
            bundle.putLong("StartDate", mCurrentDateCalendar.getTimeInMillis());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Builds the path under the external storage root and creates the directory chain when it is
     * not already a directory.
     */
    public static String createFileSystem(String mAudioFileSystem) {
        String mSystemPath = Environment.getExternalStorageDirectory().toString()
                + mAudioFileSystem;

        File mAudioSystem = new File(mSystemPath);
        if (!mAudioSystem.isDirectory()) {
            mAudioSystem.mkdirs();
        }

        return mSystemPath;
    }

    /**
     * The argument is a sort tag 0 to 4, mapped by getEventSortBySortTag. Date counts years from
     * 1900, hence the subtraction; the day runs from 00:00:00 to 23:59:59. The diary row comes
     * first, the factory then adds the day's events using the saved filter, and the result is kept
     * for sharing.
     */
    public void setContentText(int currEventID) {//中间的处理
        int year = mCurrentDateCalendar.get(Calendar.YEAR) - 1900;
        int month = mCurrentDateCalendar.get(Calendar.MONTH);
        int date = mCurrentDateCalendar.get(Calendar.DATE);
        Date dtStart = new Date(year, month, date);// today 00:00am
        dtStart.setHours(0);
        dtStart.setMinutes(0);
        dtStart.setSeconds(0);
        Date dtEnd = new Date(year, month, date);// today 11:59pm
        dtEnd.setHours(23);
        dtEnd.setMinutes(59);
        dtEnd.setSeconds(59);

        List<Map<String, Object>> mEventSet = null;

        mEventSet = bindDiaryToHash(dtStart, dtEnd);
        mEventSet = historyDataFactory.getHistoryEventInDay(mBabyID, dtStart,
                dtEnd, mEventSet, historyDataFactory.getHistoryEventFilterString(SHARED_PREFERENCES.getInt(FilterDialog.FILTER_VALUE, 0)),
                getEventSortBySortTag(currEventID), 0, 0, 1);
        bindAdapter(mEventSet);
        mAllDayContent = historyDataFactory.getAllDayContent();
        currentHistoryItem = mEventSet;

    }

    /**
     * Uses the same day bounds as setContentText and returns whatever DataCenter lists for that
     * range.
     */
    public static ArrayList<String> getPhotoUrisAndIdInDay(Calendar mCalendar, DataCenter mDataCenter) {
        int year = mCalendar.get(Calendar.YEAR) - 1900;
        int month = mCalendar.get(Calendar.MONTH);
        int date = mCalendar.get(Calendar.DATE);
        Date dtStart = new Date(year, month, date);// today 00:00am
        dtStart.setHours(0);
        dtStart.setMinutes(0);
        dtStart.setSeconds(0);
        Date dtEnd = new Date(year, month, date);// today 11:59pm
        dtEnd.setHours(23);
        dtEnd.setMinutes(59);
        dtEnd.setSeconds(59);

        return mDataCenter.getBabyAllPhotoUrisInDay(dtStart
                .getTime(), dtEnd.getTime());
    }

    /**
     * Returns exactly one item in every case, also added to mHistoryItems. Only the last row of
     * the " desc " result is used: column 6 equal to 1 marks a milestone, with its title in column
     * 7 and diary text in column 5. With no row, a placeholder with id 0 and empty text is used.
     */
    public List<Map<String, Object>> bindDiaryToHash(Date dateStart, Date dateEnd) {
        List<Map<String, Object>> items = new ArrayList<>();

        Cursor c = mDataCenter
                .getNoteInDay(mBabyID, dateStart.getTime(), dateEnd.getTime(), " desc ");
        if (c.moveToFirst()) {
            c.moveToLast();
            if (c.getShort(6) == 1) {
                String mMilestoneTitle = "";
                if (c.getString(7) != null) {
                    mMilestoneTitle = c.getString(7);
                }
                String temp = c.getString(5);
                mItem = addToList(c.getInt(0), R.drawable.ic_milestone_bullet, true, temp, mMilestoneTitle);
                mAllDayContent = mAllDayContent + getString(R.string.mile_stone) + ":" + mMilestoneTitle + ". " + getString(R.string.diary) + " " + temp;
            } else {
                String mMilestoneTitle = "";
                // Concatenation turns a null column 5 into the text "null".
                mMilestoneTitle += c.getString(5);
                mItem = addToList(c.getInt(0), R.drawable.ic_diary_bullet, false, null, mMilestoneTitle);
                mAllDayContent = mAllDayContent + " " + getString(R.string.diary) + " " + mMilestoneTitle;
            }
        } else {
            mItem = addToList(0, R.drawable.ic_diary_bullet, false, null, "");
        }
        items.add(mItem);
        mHistoryItems.add(mItem);
        c.close();
        return items;
    }

    /**
     * Also stores the map in mItem. item_type "0" marks a diary row; the Adapter's getView depends
     * on it and on every key set here.
     */
    private Map<String, Object> addToList(int id, Integer pic, boolean visible, String note, String text) {
        mItem = new HashMap<>();
        mItem.put("id", id);
        mItem.put("picture", pic);
        mItem.put("text", text);
        mItem.put("info", note);
        mItem.put("visible", visible);
        mItem.put("uri", null);
        //  0:dairy 1:list
        mItem.put("item_type", "0");
        return mItem;
    }

    //获得一个MenuInflater的对象，然后using it's inflate()方法解析菜单文件.并中传入菜单和对应的xml文件
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            // Share rebuilds the day list with the active sort, renders it with the baby name,
            // saves it as an image and offers it through ACTION_SEND. Render or save failures show
            // a toast, and other exceptions are only logged.
            int sortBy = mCurrentEventSortTag < 0 ? mDefaultEventSortTag : mCurrentEventSortTag;
            setContentText(sortBy);
            Calendar date = Calendar.getInstance();
            try {
                CreateShareImage mCreateShareImage = new CreateShareImage(this, mBabySkin,
                        mSystemDateFormat.format(date.getTime()));
                Bitmap imageExample = mCreateShareImage.setView2Bitmap(currentHistoryItem, mBabyName);
                if (imageExample == null) {
                    Toast.makeText(mBabyCarePlus, R.string.can_not_find_file,
                            Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }
                // The file name carries the thread's CPU time in milliseconds.
                File file = FileUtils.saveBitmap(imageExample, "history_" + SystemClock.currentThreadTimeMillis(), History.this);
                if (file == null) {
                    Toast.makeText(mBabyCarePlus, R.string.can_not_find_file,
                            Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(this, file));
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u56fe\u7247"));
                // Asks the media scanner to index the saved image.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            } catch (Exception e) {
                android.util.Log.d("History", "onOptionsItemSelected: " + e);
            }

        }//分享
        else if (id == R.id.menu_export) {

            Intent exportIntent = new Intent(this, ExportEventActivity.class);
            exportIntent.putExtra("babyId", mBabyID);
            exportIntent.putExtra("babySkin", mBabySkin);
            startActivity(exportIntent);

        }
        // 导出
        else if (id == R.id.menu_add_record) {
            ShowAddDialog();
        }
        // 添加记录
        else if (id == R.id.menu_sort_by) {
            // The labels follow tag order 0 to 4, so a tag is also its index here.
            String[] sortByArr = new String[]{getString(R.string.event_tpye_asc),
                    getString(R.string.event_start_time_asc), getString(R.string.event_start_time_dsc),
                    getString(R.string.event_end_time_asc), getString(R.string.event_end_time_dsc)};
            AlertDialog.Builder sortByDialog = new AlertDialog.Builder(this);
            int defSortBY = SHARED_PREFERENCES.getInt("eventSortByTag", EVENT_SORTBY_STARTTIME_DESC);
            // A negative stored value falls back to start time descending.
            defSortBY = defSortBY < 0 ? EVENT_SORTBY_STARTTIME_DESC : defSortBY;
            sortByArr[defSortBY] += getString(R.string.default_growth);

            // Preselects the session choice, else the saved default; e.g. saved tag 4 with no
            // choice yet marks item 4 as default and checks it.
            int index = mCurrentEventSortTag < 0 ? defSortBY : mCurrentEventSortTag;
            sortByDialog.setSingleChoiceItems(sortByArr, index, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // The pick updates mCurrentEventSortTag at once, even if the dialog is then
                    // dismissed; save only re-sorts and persists.
                    mCurrentEventSortTag = which;
                    mIsSortByChanged = true;

                }
            });
            sortByDialog.setNegativeButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mIsSortByChanged) {
                        // The saved tag becomes the new default for later launches.
                        mAdapter.mHistoryToday.sort(mCurrentEventSortTag);
                        SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
                        editor.putInt("eventSortByTag", mCurrentEventSortTag);
                        editor.commit();
                    }
                    mIsSortByChanged = false;
                }
            });
            sortByDialog.show();
        }
        // 排序


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG gets items; item 0 starts a gallery pick with request code 1 and item 1 the
        // camera with code 3. Any other id returns a blank dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {

            case DIALOG:
                builder.setTitle(R.string.add_photo);
                builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, 1);
                                break;
                            case 1:
                                Intent intentTheCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intentTheCamera, 3);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                break;
        }
        return builder.create();
    }

    /**
     * Opens AddEventActivity for the current baby; the start date is the selected day with the
     * current clock time.
     */
    private void ShowAddDialog() {
        Intent intent = new Intent(History.this,
                AddEventActivity.class);
        Bundle b = new Bundle();
        b.putInt(BabyCarePlus.BABY_ID, mBabyID);
        b.putInt("activityId", 2);
        b.putBoolean("AddAll", true);
        b.putLong("StartDate", getCurrentDayTimeInMillions(mCurrentDateCalendar.getTimeInMillis()));
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Tags outside 0 to 4 return null.
     */
    private EnumManager.Event_Sort getEventSortBySortTag(int currEventID) {
        switch (currEventID) {
            case EVENT_SORTBY_EVENTTYPE_ASC:
                return EnumManager.Event_Sort.EVENTTYPE_ASC;

            case EVENT_SORTBY_STARTTIME_ASC:
                return EnumManager.Event_Sort.STARTTIME_ASC;

            case EVENT_SORTBY_STARTTIME_DESC:
                return EnumManager.Event_Sort.STARTTIME_DESC;

            case EVENT_SORTBY_ENDTIME_ASC:
                return EnumManager.Event_Sort.ENDTIME_ASC;

            case EVENT_SORTBY_ENDTIME_DESC:
                return EnumManager.Event_Sort.ENDTIME_DESC;
        }
        return null;
    }

    private void bindAdapter(List<Map<String, Object>> items) {

        // The empty from-array leaves SimpleAdapter nothing to bind, so getView does all the
        // binding.
        mHistoryadapter = new Adapter(this, items, R.layout.history_list_item, new String[]{},
                new int[]{
                        R.id.image_item,
                        R.id.history_item_note, R.id.history_item_duration});

        // One bullet resource per item, in list order.
        mBulletImages = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            mBulletImages[i] = (Integer) items.get(i).get("picture");
        }
    }

    /**
     * Keeps one view per position in v, sized to the data at construction; convertView is ignored,
     * so a row is inflated once and returned as is later. The data must not grow after the adapter
     * is built.
     */
    public class Adapter extends SimpleAdapter {
        private final LayoutInflater mInflater;
        private final View[] v;
        List<Map<String, Object>> mEventItems;

        class ViewHolder {
            ImageView image;
            TextView historyInfo;
            TextView historyDuration;
            ExpandableTextView mExpandableDiaryText;
        }

        public Adapter(Context context, List<Map<String, Object>> data, int resource,
                       String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            mEventItems = data;
            v = new View[data.size()];
            setDisplayImageSize();
        }

        /**
         * Returns the pixel width of the diary bullet drawable.
         */
        private int setDisplayImageSize() {
            Bitmap mSrcBitmap = null;
            mSrcBitmap = BitmapFactory.decodeResource(History.this.getResources(),
                    R.drawable.ic_diary_bullet);
            return mSrcBitmap.getWidth();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (v[position] == null) {
                v[position] = mInflater.inflate(R.layout.history_list_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) v[position].findViewById(R.id.image_item);
                holder.historyInfo = (TextView) v[position].findViewById(R.id.history_item_note);
                holder.mExpandableDiaryText = (ExpandableTextView) v[position].findViewById(R.id.expand_diary_view);
                holder.historyDuration = (TextView) v[position].findViewById(R.id.history_item_duration);
                v[position].setTag(holder);
                ThemeSettings.setTextColor(holder.historyInfo, mBabySkin);
                ThemeSettings.setTextColor(holder.historyDuration, mBabySkin);
                // Diary rows put their text into the expandable view, other rows into the note
                // line.
                if ((mEventItems.get(position).get("item_type").equals("0"))) {
                    holder.mExpandableDiaryText.setText(mEventItems.get(position).get("text").toString());
                } else {
                    holder.historyInfo.setText(mEventItems.get(position).get("text").toString());
                }
                // Details show only when visible is "true" and info is non-empty; a visible row
                // must carry non-null info, and addToList pairs visible false with null info.
                if (mEventItems.get(position).get("visible").toString().equals("true")) {
                    if (!PublicFunction.isStringNullorEmpty(mEventItems.get(position).get("info").toString())) {
                        holder.historyDuration.setVisibility(View.VISIBLE);
                        holder.historyDuration.setText(mEventItems.get(position).get("info").toString());
                    } else {
                        holder.historyDuration.setVisibility(View.GONE);
                    }
                } else {
                    holder.historyDuration.setVisibility(View.GONE);
                }
                int imageId = Integer.parseInt(mEventItems.get(position).get("picture").toString());
                //图片处理
                // diary image
                if ("0".equals(mEventItems.get(position).get("item_type").toString())) {
                    holder.image.setBackgroundColor(0);
                    holder.image.setPadding(0, 0, 0, 0);
                    holder.image.setImageResource(imageId);
                } else {
                    // A non-diary row with picture 0 and a uri longer than 4 characters shows a
                    // photo. An existing file path uses its cached thumbnail in MIN_IMAGE_PATH or
                    // makes a 224 by 224 one; otherwise the uri is taken as a file name under
                    // IMAGE_PATH.
                    if ((imageId == 0) && (mEventItems.get(position).get("uri").toString().length() > 4)) {
                        String uri = mEventItems.get(position).get("uri").toString();
                        Bitmap bitmap;
                        if (new File(uri).exists()) {
                            String name = new File(uri).getName();
                            if (new File(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + name).exists()) {
                                bitmap = BitmapFactory.decodeFile(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + name);
                            } else {
                                bitmap = mAsyncImageLoader.changeToMinPictureLoader(uri, 224, 224, name);
                            }
                        } else {
                            uri = BabyCareStaticConstant.IMAGE_PATH + "/" + uri;
                            String imgeFileName = mEventItems.get(position).get("uri").toString();
                            if (new File(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + imgeFileName).exists()) {
                                bitmap = BitmapFactory.decodeFile(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + imgeFileName);
                            } else {
                                bitmap = mAsyncImageLoader.changeToMinPicture(uri, 224, 224, imgeFileName);
                            }
                        }
                        holder.image.setImageBitmap(bitmap);
                        // Photos get a white background and a double_density padding on all sides,
                        // which frames them; bullets are reset to no background and no padding.
                        holder.image.setBackgroundColor(0xffffffff);
                        holder.image.setPadding(
                                History.this.getBaseContext().getResources()
                                        .getDimensionPixelSize(R.dimen.double_density),
                                History.this.getBaseContext().getResources()
                                        .getDimensionPixelSize(R.dimen.double_density),
                                History.this.getBaseContext().getResources()
                                        .getDimensionPixelSize(R.dimen.double_density),
                                History.this.getBaseContext().getResources()
                                        .getDimensionPixelSize(R.dimen.double_density));

                    } else {
                        holder.image.setImageResource(Integer.parseInt(mEventItems.get(position).get("picture").toString()));
                        holder.image.setBackgroundColor(0);
                        holder.image.setPadding(0, 0, 0, 0);
                    }
                }
                v[position].setId(Integer.parseInt(mEventItems.get(position).get("id").toString()));
                v[position].setTag(-1, mEventItems.get(position).get("item_type").toString());
                return v[position];
            }

            // A position built before returns its cached view unchanged.
            return v[position];

        }
    }

    private void showEventStatistics() {
        // 动态设置当前时间
        Calendar current = Calendar.getInstance();
        // The selected day at its maximum hour (23) and minute (59), with seconds kept from now;
        // each statistic covers 86400000 ms, i.e. 24 hours.
        current.set(mCurrentDateCalendar.get(Calendar.YEAR), mCurrentDateCalendar.get(Calendar.MONTH),
                mCurrentDateCalendar.get(Calendar.DATE), mCurrentDateCalendar.getMaximum(Calendar.HOUR_OF_DAY),
                mCurrentDateCalendar.getMaximum(Calendar.MINUTE));

        int mLiquidUnitType = SHARED_PREFERENCES.getInt("feed_unit", 0);
        int mSolidUnitType = SHARED_PREFERENCES.getInt("solid_unit", 0);
        CurrentDayStatistics mCurDayStatistics = new CurrentDayStatistics(this, mDataCenter, mBabyID);
        StringBuffer mMilkStatictisBuffer = mCurDayStatistics.getFeedEventsCurrentDay(current.getTimeInMillis(),
                86400000L, mLiquidUnitType);
        StringBuffer mSolidStatictisBuffer = mCurDayStatistics.solidStatisticsBuffer(mSolidUnitType,
                current, 86400000L);
        Calendar[] mCalendar = getTotalSleepDuration();
        StringBuffer mSleepstatisticsTodayBuffer = mCurDayStatistics.sleepStatisticsToday(mLiquidUnitType, current,
                86400000L, mCalendar[0], mCalendar[1]);
        // show difference between current and last diaper change duration
        StringBuffer mdiaperStatistics = mCurDayStatistics.diaperStatisticsToday(mLiquidUnitType, current,
                86400000L);
        // show difference between current and last pumping milk duration
        StringBuffer mpumpingMilk = mCurDayStatistics.pumpingMilkStatisticsToday(mLiquidUnitType, current,
                86400000L);


        // If none of the five texts has a digit from 1 to 9, the day counts as empty: the flag
        // goes false and the panel hides.
        if (!(isNumeric(mMilkStatictisBuffer.toString())) && !(isNumeric(mSolidStatictisBuffer.toString())) && !(isNumeric(mSleepstatisticsTodayBuffer.toString()))
                && !(isNumeric(mdiaperStatistics.toString())) && !(isNumeric(mpumpingMilk.toString()))
                ) {
            mIsExpandableTextView = false;
            mExpandableTextView.setVisibility(View.GONE);
        } else {
            // The name and the five texts are joined and split on "-" to become the format
            // arguments, e.g. "Ann-A-B" gives "Ann", "A", "B"; a "-" inside the name or a text
            // adds an argument and shifts the rest.
            String mCurrentDayStatisticsText = mBabyName + "-" + mMilkStatictisBuffer + mSolidStatictisBuffer + mSleepstatisticsTodayBuffer + mpumpingMilk + mdiaperStatistics;
            mExpandableTextView.setVisibility(View.VISIBLE);

            mExpandableTextView.setText(Html.fromHtml(String.format(getString(R.string.baby_current_day),
                    (Object[]) mCurrentDayStatisticsText.split("-"))).toString());
            mIsExpandableTextView = true;
        }
    }


    /**
     * Returns start and end of the sleep window from total_sleep_start_time and
     * total_sleep_end_time, defaulting to today at 00:00 (seconds kept from now) and today at
     * 23:59:59.
     */
    public Calendar[] getTotalSleepDuration() {
        Calendar resetCalendar = Calendar.getInstance();
        // set to 0 hour 0 min
        resetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        resetCalendar.set(Calendar.MINUTE, 0);
        Calendar sleepStartTime = Calendar.getInstance();
        Calendar sleepEndTime = Calendar.getInstance();

        sleepStartTime.setTimeInMillis(SHARED_PREFERENCES.getLong("total_sleep_start_time",
                resetCalendar.getTimeInMillis()));

        resetCalendar.set(Calendar.HOUR_OF_DAY, 23);
        resetCalendar.set(Calendar.MINUTE, 59);
        resetCalendar.set(Calendar.SECOND, 59);

        sleepEndTime.setTimeInMillis(SHARED_PREFERENCES.getLong("total_sleep_end_time",
                resetCalendar.getTimeInMillis()));
        Calendar[] calendarArray = new Calendar[]{sleepStartTime, sleepEndTime};
        return calendarArray;
    }

    /**
     * Keeps the date of time but takes hour, minute and second from now; e.g. midnight of a day,
     * asked at 14:30:05, returns that day at 14:30:05, with the milliseconds of time kept.
     */
    public static long getCurrentDayTimeInMillions(long time) {
        Calendar swithCalendar = Calendar.getInstance();
        // set to specified date
        swithCalendar.setTimeInMillis(time);

        Calendar alteredCalendar = Calendar.getInstance();
        // keep record the hour and minute
        alteredCalendar.setTimeInMillis(System.currentTimeMillis());
        swithCalendar.set(Calendar.HOUR_OF_DAY, alteredCalendar.get(Calendar.HOUR_OF_DAY));
        swithCalendar.set(Calendar.MINUTE, alteredCalendar.get(Calendar.MINUTE));
        swithCalendar.set(Calendar.SECOND, alteredCalendar.get(Calendar.SECOND));

        return swithCalendar.getTimeInMillis();
    }

    public void onBackPressed() {
        // super finishes this screen first; after a baby switch the main screen is started as
        // well. The flag is not cleared here.
        super.onBackPressed();
        mIsChangeBaby = SHARED_PREFERENCES.getBoolean("is_changed_baby", false);
        if (mIsChangeBaby) {
            Intent intent = new Intent(this, BabyCareMain.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Returns 0 to 3 by the smaller screen side: 320, 400 and 800 pixels are the thresholds. E.g.
     * 720 by 1280 passes 320 and 400 but not 800, giving 2.
     */
    private int setCollapseTextSize() {
        int sizeFlag = 0;

        DisplayMetrics screenSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenSize);
        if (screenSize.widthPixels >= 320 && screenSize.heightPixels >= 320) {
            sizeFlag = 1;
        }

        if (screenSize.widthPixels >= 400 && screenSize.heightPixels >= 400) {
            sizeFlag = 2;
        }

        if (screenSize.widthPixels >= 800 && screenSize.heightPixels >= 800) {
            sizeFlag = 3;
        }

        return sizeFlag;
    }

    /**
     * Called when a category is picked on a page: it stores the type, exposes page 3 with that
     * title, asks the category page to show it, then moves there.
     */
    @Override
    public void onArticleSelected(int currEventID) {


        SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
        editor.putInt("selscttypeid", currEventID);
        editor.commit();
        mAdapter.setCount(mAdapter.getCount() + 1);

        String title3 = getEventName(currEventID);
        mAdapter.mTitle[3] = title3;
        mIndicator.notifyDataSetChanged();
        mAdapter.mCategoryShow.showCategory(currEventID);
        mIndicator.notifyDataSetChanged();

        Log.v(currEventID + "idididididi");
        mPager.setCurrentItem(3);
    }

    /**
     * Maps event type ids to tab titles; unlisted ids such as 3 or 14 give null.
     */
    private String getEventName(int selectedID) {
        String title3 = null;
        switch (selectedID) {
            case 0:
                title3 = getString(R.string.solid_category);
                break;

            case 1:
                title3 = getString(R.string.sleep);

                break;
            case 2:
                title3 = getString(R.string.diaper);

                break;

            case 6:

                title3 = getString(R.string.medicine);
                break;
            case 7:
                title3 = getString(R.string.other);

                break;
            case 12:
                title3 = getString(R.string.mood);

                break;
            case 8:
                title3 = getString(R.string.vaccination);

                break;
            case 13:
                title3 = getString(R.string.health);

                break;
            case 11:
                title3 = getString(R.string.record);

                break;
            case 15:
                title3 = getString(R.string.hygiene);

                break;
            case 4:
                title3 = getString(R.string.bottle);

                break;
            case 10:
                title3 = getString(R.string.photo);

                break;
            case 16:
                title3 = getString(R.string.teeth);

                break;
            case 9:
                title3 = getString(R.string.pumping_milk);

                break;
            case 5:
                title3 = getString(R.string.breast);

                break;
        }
        return title3;
    }

    /**
     * Moves the screen to the day picked on the day page.
     */
    public void setCurrentDate(long time) {
        // Only the calendar changes; title, list and statistics follow on their next refresh.
        mCurrentDateCalendar.setTimeInMillis(time);
    }

    @Override
    public void onCenterItemClick(int position) {
        // Opens the day page's date picker, giving it the pager and indicator to update.
        mAdapter.mHistoryToday.showDatePickerDialog(mPager, mIndicator, this);

    }

    /**
     * Repeats the statistics query but checks the joined text once, name included; it can only
     * clear the flag and leaves the view unchanged.
     */
    private void isEventStatisticss() {
        // 动态设置当前时间
        Calendar current = Calendar.getInstance();
        current.set(mCurrentDateCalendar.get(Calendar.YEAR), mCurrentDateCalendar.get(Calendar.MONTH),
                mCurrentDateCalendar.get(Calendar.DATE), mCurrentDateCalendar.getMaximum(Calendar.HOUR_OF_DAY),
                mCurrentDateCalendar.getMaximum(Calendar.MINUTE));

        int mLiquidUnitType = SHARED_PREFERENCES.getInt("feed_unit", 0);
        int mSolidUnitType = SHARED_PREFERENCES.getInt("solid_unit", 0);
        CurrentDayStatistics mCurDayStatistics = new CurrentDayStatistics(this, mDataCenter, mBabyID);
        StringBuffer mMilkStatictisBuffer = mCurDayStatistics.getFeedEventsCurrentDay(current.getTimeInMillis(),
                86400000L, mLiquidUnitType);
        StringBuffer mSolidStatictisBuffer = mCurDayStatistics.solidStatisticsBuffer(mSolidUnitType,
                current, 86400000L);
        Calendar[] mCalendar = getTotalSleepDuration();
        StringBuffer mSleepstatisticsTodayBuffer = mCurDayStatistics.sleepStatisticsToday(mLiquidUnitType, current,
                86400000L, mCalendar[0], mCalendar[1]);
        // show difference between current and last diaper change duration
        StringBuffer mdiaperStatistics = mCurDayStatistics.diaperStatisticsToday(mLiquidUnitType, current,
                86400000L);
        // show difference between current and last pumping milk duration
        StringBuffer mpumpingMilk = mCurDayStatistics.pumpingMilkStatisticsToday(mLiquidUnitType, current,
                86400000L);


        String mCurrentDayStatisticsText = mBabyName + "-" + mMilkStatictisBuffer + mSolidStatictisBuffer + mSleepstatisticsTodayBuffer + mpumpingMilk + mdiaperStatistics;

        if (!(isNumeric(mCurrentDayStatisticsText))) {
            mIsExpandableTextView = false;
        }
    }

    // true if the string contains any digit from 1 to 9
    public static boolean isNumeric(String str) {
        // Scans from the end; '0' does not count, so "0 ml" gives false while "10" gives true.
        for (int i = str.length(); --i >= 0; ) {
            char chr = str.charAt(i);
            if (chr <= '9' && chr >= '1') {
                return true;
            }
        }
        return false;
    }

}
