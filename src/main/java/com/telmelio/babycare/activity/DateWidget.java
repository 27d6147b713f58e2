/*
 * Builds a month grid for the current baby and marks days that have records. showMonth runs on
 * every resume and every month change: it sets the title, asks getMarkers for the month's icons,
 * and hands both to DayAdapter. DayAdapter lays out blank cells followed by day cells. getMarkers
 * gathers events, notes and growth records from DataCenter into sets of type ordinals per day
 * start. It then keeps only the chosen types, in the order getMarkedTypes returns them. The
 * database is opened in onResume and closed in onPause, and the queries run between the two.
 */
package com.telmelio.babycare.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.HistoryDataFactory;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Month calendar of the current baby. Each day shows a marker for every chosen event type that
 * has a record that day (the types picked in SelectEventInCalendar, at most four); with no type
 * chosen a day with any record gets one plain marker. Tapping a day opens that day in History.
 * activityId 1 means opened from the Features page, 2 from History, which closed itself and is
 * opened again on back.
 */
public class DateWidget extends AppCompatActivity {

    /**
     * Matches the four marker views in each cell and the four preference slots read by
     * getMarkedTypes.
     */
    private static final int MAX_MARKERS = 4;

    private int mActivityId;
    private int mBabyID;
    private int mBabySkin;
    /**
     * First day of the shown month; the previous and next buttons move it by whole months.
     */
    private Calendar mMonth;
    private TextView mTxtMonth;
    private GridView mGridDays;
    private SharedPreferences mSharedPreferences;
    private DataCenter mDataCenter;
    private DayAdapter mDayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_widget);
        setTitle(R.string.history_calendar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID), 0);
        mActivityId = getIntent().getIntExtra("activityId", 1);
        mDataCenter = new DataCenter(this);

        mMonth = Calendar.getInstance();
        // Pinned to day 1 so stepping by months always lands on the first of each month.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mTxtMonth = (TextView) findViewById(R.id.txt_month_title);
        mGridDays = (GridView) findViewById(R.id.calendar_grid);
        GridView weekHeader = (GridView) findViewById(R.id.calendar_week_header);
        // The header starts at the locale's first weekday, the same start DayAdapter uses to count
        // its blank cells, so the columns line up.
        weekHeader.setAdapter(new ArrayAdapter<>(this, R.layout.date_widget_week_item, getWeekDayNames()));
        mDayAdapter = new DayAdapter();
        mGridDays.setAdapter(mDayAdapter);
        mGridDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Calendar day = mDayAdapter.getItem(position);
                // Blank cells hold null; only real days open History.
                if (day != null) {
                    openHistory(day);
                }
            }
        });
        Button btnPrev = (Button) findViewById(R.id.btn_prev_month);
        Button btnNext = (Button) findViewById(R.id.btn_next_month);
        Button btnSelectEvent = (Button) findViewById(R.id.btn_select_event);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The month is changed in place, then the grid and its markers are rebuilt.
                mMonth.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMonth.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        // The chooser allows at most four types when it is opened from the calendar.
        btnSelectEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit writes the flag before startActivity, so it is stored by the time the
                // chooser opens.
                mSharedPreferences.edit().putBoolean(BabyCarePlus.IS_FROM_CALENDAR, true).commit();
                startActivity(new Intent(DateWidget.this, SelectEventInCalendar.class));
            }
        });
        ThemeSettings.setButtonBackgroundColor(mBabySkin, btnPrev);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, btnNext);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, btnSelectEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume, which also redraws the month, so types picked in the chooser
        // appear on return.
        mDataCenter.openDataBase();
        showMonth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with openDataBase in onResume.
        mDataCenter.closeDataBase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up takes the same path as back, including reopening History.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mActivityId == 2) {
            startActivity(new Intent(this, History.class));
        }
        finish();
    }

    /**
     * Opens History on the picked day, on its day page.
     */
    private void openHistory(Calendar day) {
        Intent intent = new Intent(this, History.class);
        Bundle bundle = new Bundle();
        // The selected day's 00:00 time, taken from the cell's Calendar.
        bundle.putLong("SelectedTime", day.getTimeInMillis());
        bundle.putBoolean("setviewpageposition", true);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish drops the calendar, so back from History does not return here.
        finish();
    }

    /**
     * The chosen marker types, read from the slots SelectEventInCalendar writes; -1 is an empty
     * slot.
     */
    public static List<Integer> getMarkedTypes(SharedPreferences sharedPreferences) {
        // Slot keys are EVENTINDER followed by 0 to 3. Empty slots and repeats are skipped and
        // slot order is kept. For example, slots 5, -1, 5, 2 give [5, 2].
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < MAX_MARKERS; i++) {
            int type = sharedPreferences.getInt(BabyCarePlus.EVENTINDER + i, -1);
            if (type != -1 && !types.contains(type)) {
                types.add(type);
            }
        }
        return types;
    }

    private void showMonth() {
        // LLLL gives the full stand-alone month name in the default locale.
        mTxtMonth.setText(new SimpleDateFormat("LLLL yyyy").format(mMonth.getTime()));
        Calendar end = (Calendar) mMonth.clone();
        end.add(Calendar.MONTH, 1);
        // The range runs from mMonth to one millisecond before the same moment a month later, so
        // the next month's start is excluded.
        mDayAdapter.setMonth(mMonth, getMarkers(mMonth.getTimeInMillis(), end.getTimeInMillis() - 1));
    }

    /**
     * The marker drawables of each day (keyed by the day's 00:00) between from and to.
     */
    private Map<Long, List<Integer>> getMarkers(long from, long to) {
        // An empty list means no type was chosen.
        List<Integer> types = getMarkedTypes(mSharedPreferences);
        Map<Long, Set<Integer>> typesByDay = new HashMap<>();
        for (Event event : mDataCenter.getEventsInTime(mBabyID, from, to)) {
            // Types are recorded as EventType ordinals, the same values the chosen slots are
            // compared with below.
            addType(typesByDay, event.getStartTime(), event.getEventType().ordinal());
        }
        Cursor cursor = mDataCenter.getNoteInDay(mBabyID, from, to, " asc ");
        while (cursor.moveToNext()) {
            // Column 3 of the note cursor is used as the note's time, and every note counts as
            // DIARY.
            addType(typesByDay, cursor.getLong(3), EnumManager.EventType.DIARY.ordinal());
        }
        // Closed here because the cursor is not passed on.
        cursor.close();
        LifeRecord[] records = mDataCenter.getLifeRecordByTime(mBabyID, from, to);
        // A null array means there are no growth records; each record found counts as GROWTH.
        if (records != null) {
            for (LifeRecord record : records) {
                addType(typesByDay, record.getStartTime(), EnumManager.EventType.GROWTH.ordinal());
            }
        }
        Map<Long, List<Integer>> markers = new HashMap<>();
        for (Map.Entry<Long, Set<Integer>> day : typesByDay.entrySet()) {
            List<Integer> icons = new ArrayList<>();
            // With no type chosen, any day with records gets the single plain bullet.
            if (types.isEmpty()) {
                icons.add(R.drawable.ic_calendar_bullet);
            } else {
                // Icons follow the order of the chosen types, not the order in which records were
                // found. For example, chosen [DIARY, GROWTH] on a day with only growth records
                // gives one GROWTH bullet.
                for (int type : types) {
                    if (day.getValue().contains(type)) {
                        icons.add(HistoryDataFactory.getBullet(type));
                    }
                }
            }
            // Days whose records include none of the chosen types get no entry, so their cells
            // show no marker.
            if (!icons.isEmpty()) {
                markers.put(day.getKey(), icons);
            }
        }
        return markers;
    }

    private static void addType(Map<Long, Set<Integer>> typesByDay, long time, int type) {
        // Records are bucketed by the start of their day, the key DayAdapter later matches against
        // each cell's local 00:00 time.
        long day = HistoryDataFactory.getDayStart(time);
        if (!typesByDay.containsKey(day)) {
            typesByDay.put(day, new LinkedHashSet<Integer>());
        }
        // The set drops repeats of a type on the same day.
        typesByDay.get(day).add(type);
    }

    private String[] getWeekDayNames() {
        String[] names = new String[7];
        SimpleDateFormat format = new SimpleDateFormat("EEE");
        Calendar day = Calendar.getInstance();
        // Starts at the locale's first day of the current week; seven steps give one name per
        // column.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            names[i] = format.format(day.getTime());
            day.add(Calendar.DATE, 1);
        }
        return names;
    }

    /**
     * Blank cells up to the first day's weekday, then one cell per day of the month.
     */
    private class DayAdapter extends BaseAdapter {
        private final List<Calendar> mDays = new ArrayList<>();
        private Map<Long, List<Integer>> mMarkers = new HashMap<>();

        /**
         * Rebuilds the cell list from the first of the month and replaces the old marker map
         * entirely.
         */
        void setMonth(Calendar month, Map<Long, List<Integer>> markers) {
            mDays.clear();
            mMarkers = markers;
            Calendar day = (Calendar) month.clone();
            // The time is cleared so each cell's millis equal that day's 00:00 and match the
            // marker keys.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // The blank count is the weekday offset from the locale's first day. For example, with
            // Sunday (1) first and the 1st on a Wednesday (4), (4 - 1 + 7) % 7 = 3 blanks; with
            // Monday (2) first it gives 2.
            int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            for (int i = 0; i < blanks; i++) {
                mDays.add(null);
            }
            // getActualMaximum gives this month's real length, from 28 to 31.
            int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < days; i++) {
                // Each cell gets its own clone because day keeps advancing.
                mDays.add((Calendar) day.clone());
                day.add(Calendar.DATE, 1);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public Calendar getItem(int position) {
            return mDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank cells cannot be clicked or selected.
            return mDays.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and every child is reset below so nothing from a previous
            // cell shows through.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(DateWidget.this).inflate(R.layout.date_widget_cell, parent, false);
            Calendar day = mDays.get(position);
            TextView txtDay = view.findViewById(R.id.cell_day);
            int[] markerIds = {R.id.cell_marker0, R.id.cell_marker1, R.id.cell_marker2, R.id.cell_marker3};
            List<Integer> icons = day == null ? null : mMarkers.get(day.getTimeInMillis());
            txtDay.setText(day == null ? "" : String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            for (int i = 0; i < markerIds.length; i++) {
                ImageView marker = view.findViewById(markerIds[i]);
                // Marker slots beyond the icon count are hidden, and a blank cell hides all four.
                if (icons != null && i < icons.size()) {
                    marker.setImageResource(icons.get(i));
                    marker.setVisibility(View.VISIBLE);
                } else {
                    marker.setVisibility(View.GONE);
                }
            }
            // Today is found by comparing the cell's 00:00 with the day start of the current time.
            // The highlight is the skin's entry in themeTagBackgroundColor.
            boolean isToday = day != null && day.getTimeInMillis() == HistoryDataFactory.getDayStart(System.currentTimeMillis());
            view.setBackgroundResource(isToday ? ThemeSettings.themeTagBackgroundColor[mBabySkin] : android.R.color.transparent);
            return view;
        }
    }
}
