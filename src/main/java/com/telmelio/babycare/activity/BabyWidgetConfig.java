/*
 * Lets the user configure a home-screen baby widget: which baby it shows and which shortcut fills
 * each of eight slots. It serves both a newly placed widget and a widget reopened with a "type"
 * extra of "UPDATE". onCreate picks the mode, and initialization builds the baby spinner from
 * DataCenter and the shortcut spinners from BabyWidgetData's tables. onCreate then restores the
 * saved or default selections, and the spinner listeners copy later choices into mShortcuts and
 * the static mTheSelectBabyID. The save button writes both to SharedPreferences under keys
 * suffixed with the widget id and redraws that widget. The first save in a process also starts a
 * 30-second timer that redraws every placed widget of both provider classes through a static
 * Handler.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class BabyWidgetConfig extends Activity
{
    /**
     * Eight entries, one per slot: the index is the slot and the value is a position in the
     * shortcut adapter. The listeners write into it, so onCreate assigns it right after
     * initialization and before the setSelection calls.
     */
    private int[] mShortcuts;
    /**
     * Label views in slot order; initialization labels them "Shortcut 1:" to "Shortcut 8:" using
     * the short_cut string.
     */
    private int[] mShortcutsTextIds = { R.id.shortcutText1, R.id.shortcutText2,
            R.id.shortcutText3, R.id.shortcutText4, R.id.shortcutText5,
            R.id.shortcutText6, R.id.shortcutText7, R.id.shortcutText8 };

    private Spinner mShortcut1Spinner, mShortcut2Spinner, mShortcut3Spinner,
            mShortcut4Spinner, mShortcut5Spinner, mShortcut6Spinner,
            mShortcut7Spinner, mShortcut8Spinner, mSelectBabySpinner;
    private Button mSaveButton;

    /**
     * mShortcutsStrings holds the resolved text of BabyWidgetData.SHORTCUTS_STRINGS.
     * mBabyNamesStrings runs parallel to mAllBabys.
     */
    private String[] mShortcutsStrings, mBabyNamesStrings;
    private int[] mShortcutsImages;

    private BaseAdapter mShortcutsAdapter, mBabyListAdapter;

    /**
     * Its order defines the baby spinner's positions, which both the selection listener and
     * getPositionByBabyID depend on.
     */
    private List<BabyInfo> mAllBabys;
    private DataCenter mDataCenter;
    private int mAppWidgetId;
    /**
     * Static and replaced on every save; the timer task reads this field at each tick, so it posts
     * to the handler created by the most recent save.
     */
    private static Handler mHandler;
    private Bundle mExtras;
    private Timer timer;
    private SharedPreferences mSaveData;
    private Bitmap[] mBabyPhotosBitmaps;
    /**
     * Static, so once set it stays true for the rest of the process, and saves from later
     * instances of this activity schedule no second timer.
     */
    private static boolean isRunningService = false;
    /**
     * Public static; the baby spinner listener writes it and the save handler stores it for the
     * current widget.
     */
    public static int mTheSelectBabyID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate and setContentView so the inflated layout picks up the
        // chosen theme.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        mDataCenter = new DataCenter(this);
        // The database is needed only while fillBabyNameToSpinner reads the baby list; that method
        // closes it again.
        mDataCenter.openDataBase();
        setContentView(R.layout.select_baby_to_widget);
        // Cancelled is the default result, so leaving without saving makes the widget host drop a
        // freshly placed widget; only a save in create mode replaces it.
        setResult(RESULT_CANCELED);
        mExtras = getIntent().getExtras();
        mSaveData = this.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        // True means a new widget is being placed, false means an existing widget is being edited.
        if (judgeUpdateOrCreateWidget(mExtras))
        {
            if (mExtras != null)
            {
                mAppWidgetId = mExtras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // Without a valid widget id there is nothing to configure, so the activity closes with
            // the cancelled result.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                finish();
            }

            initialization();
            // Default layout: slot i shows shortcut i.
            mShortcuts = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
        }
        else
        {
            initialization();
            // AppWidget id
            mAppWidgetId = mExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // Keys are suffixed with the widget id; for id 17 the key is
            // "TheSelectedBabyIDToWidget17". When nothing is stored this yields -1, and
            // getPositionByBabyID then selects position 0.
            mTheSelectBabyID = mSaveData.getInt("TheSelectedBabyIDToWidget"
                    + mAppWidgetId, -1);
            mSelectBabySpinner.setSelection(getPositionByBabyID(mTheSelectBabyID));
            // Stored as a comma-separated list of positions; a widget saved with no custom order
            // falls back to "0,1,2,3,4,5,6,7".
            mShortcuts = BabyWidgetData.getIntArrayByString(mSaveData.getString(
                    "ShortcutsSort" + mAppWidgetId, "0,1,2,3,4,5,6,7"));
        }
        // Each setSelection also triggers that spinner's listener, which writes the same position
        // back into mShortcuts.
        mShortcut1Spinner.setSelection(mShortcuts[0]);
        mShortcut2Spinner.setSelection(mShortcuts[1]);
        mShortcut3Spinner.setSelection(mShortcuts[2]);
        mShortcut4Spinner.setSelection(mShortcuts[3]);
        mShortcut5Spinner.setSelection(mShortcuts[4]);
        mShortcut6Spinner.setSelection(mShortcuts[5]);
        mShortcut7Spinner.setSelection(mShortcuts[6]);
        mShortcut8Spinner.setSelection(mShortcuts[7]);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Returns true (create mode) unless extras carry "type" equal to "UPDATE". Null extras, a
     * missing key or any other value all give true.
     */
    protected Boolean judgeUpdateOrCreateWidget(Bundle extras)
    {
        Boolean createWidget = true;
        try
        {
            if (extras != null)
            {
                // A missing "type" makes getString return null and contentEquals throw a
                // NullPointerException. The empty catch absorbs it, so createWidget stays true.
                if (extras.getString("type").contentEquals("UPDATE"))
                {
                    createWidget = false;
                }
            }
        }
        catch (Exception e)
        {

        }

        return createWidget;
    }

    /**
     * Finds the views, fills both kinds of spinner and then attaches the listeners. It runs in
     * both modes before any saved selection is applied.
     */
    protected void initialization()
    {

        // For i = 0 the label becomes the short_cut text followed by " 1:", so the visible
        // numbering starts at 1.
        for (int i = 0; i < mShortcutsTextIds.length; i++)
        {
            TextView mShortcutsText = (TextView) findViewById(mShortcutsTextIds[i]);
            mShortcutsText.setText(getResources()
                    .getString(R.string.short_cut) + " " + (i + 1) + ":");
        }
        mShortcut1Spinner = (Spinner) findViewById(R.id.shortcutSpinner1);
        mShortcut2Spinner = (Spinner) findViewById(R.id.shortcutSpinner2);
        mShortcut3Spinner = (Spinner) findViewById(R.id.shortcutSpinner3);
        mShortcut4Spinner = (Spinner) findViewById(R.id.shortcutSpinner4);
        mShortcut5Spinner = (Spinner) findViewById(R.id.shortcutSpinner5);
        mShortcut6Spinner = (Spinner) findViewById(R.id.shortcutSpinner6);
        mShortcut7Spinner = (Spinner) findViewById(R.id.shortcutSpinner7);
        mShortcut8Spinner = (Spinner) findViewById(R.id.shortcutSpinner8);

        mSelectBabySpinner = (Spinner) findViewById(R.id.spinnerSelectBaby);
        mSaveButton = (Button) findViewById(R.id.buttonWidgetSave);
        mSaveButton.setOnClickListener(btnSaveClick);

        // The baby spinner gets an adapter only when at least one baby exists; with none it stays
        // empty and the save button shows a toast instead.
        fillBabyNameToSpinner();
        fillShortcutsToSpinner();

        mSelectBabySpinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        // The spinner position matches the index in mAllBabys
                        // because the adapter is built from that list.
                        mTheSelectBabyID = mAllBabys.get(position).getBabyID();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        // All eight listeners follow one pattern: spinner n stores its chosen position in
        // mShortcuts[n-1]. Nothing stops two slots from choosing the same shortcut.
        mShortcut1Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[0] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        mShortcut2Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[1] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        mShortcut3Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[2] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        mShortcut4Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[3] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        mShortcut5Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[4] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        mShortcut6Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[5] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });
        mShortcut7Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[6] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });

        mShortcut8Spinner
                .setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3)
                    {
                        mShortcuts[7] = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {

                    }
                });
    }

    /**
     * Linear search over mAllBabys. It returns the index of the first baby with a matching id, or
     * 0 when none matches, for example for -1 or a baby no longer in the list.
     */
    protected int getPositionByBabyID(int selectBabyID)
    {
        int index = 0;

        for (int i = 0; i < mAllBabys.size(); i++)
        {
            if (selectBabyID == mAllBabys.get(i).getBabyID())
            {
                index = i;
                break;
            }
        }

        return index;
    }

    OnClickListener btnSaveClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Saving requires at least one baby; with an empty list nothing is written and the
            // user gets a toast.
            if (mAllBabys.size() > 0)
            {
                // Every per-widget value is keyed by the widget id, so several widgets keep
                // independent settings in the same preferences file.
                SharedPreferences.Editor mSaveEditor = mSaveData.edit();
                mSaveEditor.putInt("TheSelectedBabyIDToWidget" + mAppWidgetId,
                        mTheSelectBabyID);
                // A single unsuffixed key, overwritten by whichever widget was saved last.
                mSaveEditor.putInt("AppWidgetID", mAppWidgetId);
                // The slot positions become a comma-separated string via BabyWidgetData; onCreate
                // reads the same format back with getIntArrayByString.
                mSaveEditor.putString(
                        "ShortcutsSort" + mAppWidgetId,
                        BabyWidgetData
                                .getStringByIntArray(mShortcuts));
                mSaveEditor.putInt("WidgetType" + mAppWidgetId, 0);

                // commit writes synchronously, so the stored values are in place before the redraw
                // below and before any timer tick reads them back.
                mSaveEditor.commit();
                AppWidgetManager mAppWidgetManager = AppWidgetManager
                        .getInstance(BabyWidgetConfig.this);
                // Redraws only the widget being configured, straight away, without waiting for the
                // timer.
                BabyWidgetData.updateAppWidget(mTheSelectBabyID,
                        getBaseContext(), mAppWidgetManager, mAppWidgetId);

                // Message 2 refreshes every placed widget of both sizes
                mHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if (msg.what == 2)
                        {
                            ComponentName thisWidget2x2 = new ComponentName(
                                    getBaseContext(), BabyWidgetProvider.class);
                            int[] widgetIDS = AppWidgetManager.getInstance(
                                    getBaseContext()).getAppWidgetIds(
                                    thisWidget2x2);
                            // For each placed widget of this provider class, reads the baby id
                            // stored under its own key and redraws it. A widget never saved reads
                            // -1.
                            for(int i = 0; i < widgetIDS.length; i++)
                            {
                                int selectedBabyID = mSaveData.getInt(
                                        "TheSelectedBabyIDToWidget"
                                                + widgetIDS[i], -1);

                                AppWidgetManager mAppWidgetManager = AppWidgetManager
                                        .getInstance(getBaseContext());
                                BabyWidgetData.updateAppWidget(selectedBabyID,
                                        getBaseContext(), mAppWidgetManager,
                                        widgetIDS[i]);
                            }
                            
                            // The second provider class is handled the same way, so both widget
                            // sizes are refreshed on each tick.
                            ComponentName thisWidget4x2 = new ComponentName(
                                    getBaseContext(), BabyLittleWidgetProvider.class);
                            int[] widgetIDS_4x2 = AppWidgetManager.getInstance(
                                    getBaseContext()).getAppWidgetIds(
                                    thisWidget4x2);
                            for (int i = 0; i < widgetIDS_4x2.length; i++)
                            {
                                int selectedBabyID = mSaveData.getInt(
                                        "TheSelectedBabyIDToWidget"
                                                + widgetIDS_4x2[i], -1);

                                AppWidgetManager mAppWidgetManager = AppWidgetManager
                                        .getInstance(getBaseContext());                               
                                BabyWidgetData.updateAppWidget(selectedBabyID,
                                        getBaseContext(), mAppWidgetManager,
                                        widgetIDS_4x2[i]);
                            }
                        }
                        // Passes the message on to the base Handler after any refresh work.
                        super.handleMessage(msg);
                    }
                };

                // Only the first save starts the refresh timer; later saves go on to the result.
                if (!isRunningService)
                {
                    // A non-daemon Timer; the task runs immediately and then every 30000 ms (30
                    // seconds).
                    timer = new Timer(false);
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // what = 2 is the only code the handler acts on; any other value would
                            // reach it and be ignored.
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                    }, 0, 30000);
                    isRunningService = true;
                    // Reports to BabyWidgetRefreshService that periodic refreshing is now running.
                    BabyWidgetRefreshService
                            .changedRunningServiceState(true);
                }
                // Only create mode returns RESULT_OK with the widget id, which tells the host to
                // keep the new widget. Update mode leaves the cancelled result set in onCreate.
                if (judgeUpdateOrCreateWidget(mExtras))
                {
                    Intent resultValue = new Intent();
                    resultValue.putExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                }

                finish();
            }
            else
            {
                Toast.makeText(BabyWidgetConfig.this,
                        getString(R.string.no_baby_prompt_of_widget),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Releases the database when the activity ends.
        mDataCenter.closeDataBase();
        super.onDestroy();
    }

    /**
     * Builds one adapter shared by all eight shortcut spinners. A position indexes both
     * SHORTCUTS_STRINGS and SHORTCUTS_IMAGES, and these positions are what mShortcuts stores and
     * saves.
     */
    private void fillShortcutsToSpinner()
    {

        // String resource ids are resolved to text once here, not on each getView call.
        mShortcutsStrings = new String[BabyWidgetData.SHORTCUTS_STRINGS.length];
        for (int i = 0; i < mShortcutsStrings.length; i++)
        {
            mShortcutsStrings[i] = getBaseContext().getString(
                    BabyWidgetData.SHORTCUTS_STRINGS[i]);
        }
        mShortcutsImages = BabyWidgetData.SHORTCUTS_IMAGES;
        mShortcutsAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return mShortcutsStrings.length;
            }

            @Override
            public Object getItem(int position)
            {
                // getItem returns null and getItemId returns 0; selection and saving rely on the
                // position alone.
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent)
            {

                // Builds a fresh row on every call and does not reuse convertView.
                LinearLayout mLL = new LinearLayout(BabyWidgetConfig.this);
                mLL.setOrientation(LinearLayout.HORIZONTAL);
                mLL.setGravity(Gravity.CENTER_VERTICAL);
                mLL.setPadding(2, 2, 2, 2);
                ImageView mShortcutIcon = new ImageView(BabyWidgetConfig.this);

                // If SHORTCUTS_IMAGES has fewer entries than the strings, the index exception is
                // caught and the row shows the growth bullet icon instead.
                try
                {
                    mShortcutIcon.setImageResource(mShortcutsImages[position]);
                }
                catch (Exception ex)
                {
                    mShortcutIcon.setImageResource(R.drawable.ic_growth_bullet);
                }
                mLL.addView(mShortcutIcon);

                TextView mViewContant = new TextView(BabyWidgetConfig.this);
                mViewContant.setText(mShortcutsStrings[position]);
                mViewContant.setTextSize(19f);
                mViewContant.setTextColor(Color.BLACK);
                mLL.addView(mViewContant);
                return mLL;
            }
        };
        mShortcut1Spinner.setAdapter(mShortcutsAdapter);
        mShortcut2Spinner.setAdapter(mShortcutsAdapter);
        mShortcut3Spinner.setAdapter(mShortcutsAdapter);
        mShortcut4Spinner.setAdapter(mShortcutsAdapter);
        mShortcut5Spinner.setAdapter(mShortcutsAdapter);
        mShortcut6Spinner.setAdapter(mShortcutsAdapter);
        mShortcut7Spinner.setAdapter(mShortcutsAdapter);
        mShortcut8Spinner.setAdapter(mShortcutsAdapter);
    }

    /**
     * Loads all babies and builds name and photo arrays parallel to mAllBabys, so a spinner
     * position is also a list index.
     */
    private void fillBabyNameToSpinner()
    {
        mAllBabys = mDataCenter.getAllBabyInfo();
        if (mAllBabys != null && mAllBabys.size() > 0)
        {
            mBabyNamesStrings = new String[mAllBabys.size()];
            mBabyPhotosBitmaps = new Bitmap[mAllBabys.size()];
            for (int i = 0; i < mAllBabys.size(); i++)
            {
                BabyInfo mBaby = mAllBabys.get(i);
                mBabyNamesStrings[i] = mBaby.getBabyName();
                // Photos are fetched once here, so getView only sets ready bitmaps.
                mBabyPhotosBitmaps[i] = BabyWidgetData.getBabyPhoto(mBaby,
                        this);
            }

            mBabyListAdapter = new BaseAdapter()
            {
                @Override
                public int getCount()
                {
                    return mAllBabys.size();
                }

                @Override
                public Object getItem(int position)
                {
                    return null;
                }

                @Override
                public long getItemId(int position)
                {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent)
                {

                    LinearLayout mLL = new LinearLayout(BabyWidgetConfig.this);
                    mLL.setOrientation(LinearLayout.HORIZONTAL);
                    mLL.setGravity(Gravity.CENTER_VERTICAL);
                    mLL.setPadding(5, 5, 5, 5);
                    ImageView mBabyPhoto = new ImageView(BabyWidgetConfig.this);

                    // Any failure while setting the photo falls back to the action bar divider
                    // drawable.
                    try
                    {
                        mBabyPhoto
                                .setImageBitmap(mBabyPhotosBitmaps[position]);
                    }
                    catch (Exception ex)
                    {
                        mBabyPhoto.setImageResource(R.drawable.action_bar_divider);
                    }
                    mLL.addView(mBabyPhoto);

                    TextView mViewContant = new TextView(BabyWidgetConfig.this);
                    // The leading spaces separate the name from the photo.
                    mViewContant.setText("   " + mBabyNamesStrings[position]);
                    mViewContant.setTextSize(20f);
                    mViewContant.setTextColor(Color.BLACK);
                    mLL.addView(mViewContant);
                    return mLL;
                }
            };

            mSelectBabySpinner.setAdapter(mBabyListAdapter);
        }
        // Closes the database right after the read, whether or not any babies were found.
        mDataCenter.closeDataBase();
    }
}
