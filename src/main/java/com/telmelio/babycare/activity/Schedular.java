/*
 * Shows one day of the current baby's events, sorted by start time. mDay holds the day shown; the
 * arrow buttons move it by one day and call showDay. showDay works out the day's start and end,
 * asks HistoryDataFactory for the rows in that range and binds them to a new SimpleAdapter. The
 * database is opened in onResume and closed in onPause, so each query runs while it is open.
 */
package com.telmelio.babycare.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.HistoryDataFactory;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The daily schedule of the current baby: the day's events in the order they began, each with its
 * time span, type and details. It opens on today; the arrows move a day back or forward.
 */
public class Schedular extends AppCompatActivity {

    /**
     * Starts at the current time; showDay uses only the calendar day it falls on.
     */
    private Calendar mDay;
    /**
     * Read once in onCreate; it is not refreshed on resume.
     */
    private int mBabyID;
    private TextView mTxtDate;
    private ListView mListView;
    /**
     * Open only between onResume and onPause.
     */
    private DataCenter mDataCenter;
    /**
     * Built with mDataCenter, the same connection that onResume opens.
     */
    private HistoryDataFactory mHistoryDataFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedular);
        setTitle(R.string.history_schedule);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SharedPreferences sharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mBabyID = sharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        // The skin index is stored under the baby id as a string; for baby 2 the key is "2", and
        // skin 0 is used when it is missing.
        int babySkin = sharedPreferences.getInt(String.valueOf(mBabyID), 0);
        mDataCenter = new DataCenter(this);
        mHistoryDataFactory = new HistoryDataFactory(this, sharedPreferences, mDataCenter);
        mDay = Calendar.getInstance();
        mTxtDate = (TextView) findViewById(R.id.txt_schedular_date);
        mListView = (ListView) findViewById(R.id.schedular_list);
        // The empty view shows when the day has no events.
        mListView.setEmptyView(findViewById(R.id.schedular_empty));
        Button btnPrev = (Button) findViewById(R.id.btn_schedular_prev);
        Button btnNext = (Button) findViewById(R.id.btn_schedular_next);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calendar.add rolls the month and year over: March 1 goes back to the last day of
                // February.
                mDay.add(Calendar.DATE, -1);
                showDay();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDay.add(Calendar.DATE, 1);
                showDay();
            }
        });
        ThemeSettings.setButtonBackgroundColor(babySkin, btnPrev);
        ThemeSettings.setButtonBackgroundColor(babySkin, btnNext);
        ThemeSettings.setListViewColor(mListView, babySkin, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataCenter.openDataBase();
        // Reloads on every resume, so events edited on other screens show.
        showDay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDataCenter.closeDataBase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDay() {
        mTxtDate.setText(TimeFormatter.getSystemDateFormat(this).format(mDay.getTime()));
        // The start comes from mDay's current instant, and the end is derived from that start, so
        // the time of day in mDay does not matter.
        long dayStart = HistoryDataFactory.getDayStart(mDay.getTimeInMillis());
        // The day's events are returned in ascending order of start time.
        List<Map<String, Object>> rows = mHistoryDataFactory.getHistoryEventInDay(mBabyID, new Date(dayStart),
                new Date(HistoryDataFactory.getDayEnd(dayStart)), new ArrayList<Map<String, Object>>(), "",
                EnumManager.Event_Sort.STARTTIME_ASC, 0, 0, 0);
        // A new adapter on each call; the "picture", "text" and "info" values go to the icon, time
        // and info views of each row.
        mListView.setAdapter(new SimpleAdapter(this, rows, R.layout.schedular_list_item,
                new String[]{"picture", "text", "info"},
                new int[]{R.id.schedular_item_icon, R.id.schedular_item_time, R.id.schedular_item_info}));
    }
}
