package com.telmelio.babycare.provider;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.dialog.FilterDialog;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One list page of History: the selected day (page 1), the earlier records (page 2) or one
 * category (page 3). The list is rebuilt each time the page is resumed, so it shows what the
 * editors saved meanwhile.
 */
public class HistoryFragment extends Fragment {

    public static final int PAGE_DAY = 1;
    public static final int PAGE_EARLIER = 2;
    public static final int PAGE_CATEGORY = 3;

    private static final String PAGE = "page";

    private int mPage;
    private int mEventType = -1;
    private int mSortTag = -1;
    private int mPosition;
    private Calendar mDay;
    private ListView mListView;
    private SharedPreferences mSharedPreferences;
    private DataCenter mDataCenter;
    private HistoryDataFactory mHistoryDataFactory;

    public static HistoryFragment newInstance(int page) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments() != null ? getArguments().getInt(PAGE, PAGE_DAY) : PAGE_DAY;
        mSharedPreferences = getActivity().getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mDataCenter = new DataCenter(getActivity());
        mHistoryDataFactory = new HistoryDataFactory(getActivity(), mSharedPreferences, mDataCenter);
        // The day page opens on the day History was started for, today by default.
        mDay = Calendar.getInstance();
        mDay.setTimeInMillis(getActivity().getIntent().getLongExtra("SelectedTime", System.currentTimeMillis()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        mListView = view.findViewById(R.id.history_list);
        mListView.setEmptyView(view.findViewById(R.id.history_empty));
        ThemeSettings.setFragmentBackground(getActivity(), view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    /**
     * Re-sorts the page with the given sort tag (0 to 4, as stored under eventSortByTag).
     */
    public void sort(int sortTag) {
        mSortTag = sortTag;
        load();
    }

    /**
     * Rebuilds the page with the saved filter and the given sort tag, and shows the row at
     * position.
     */
    public void filter(int sortTag, int position) {
        mSortTag = sortTag;
        mPosition = position;
        load();
    }

    /**
     * Shows the category of the given event type on this page.
     */
    public void showCategory(int eventType) {
        mEventType = eventType;
        load();
    }

    /**
     * Lets the user pick the day shown on the day page; the picked day becomes History's day, which
     * the tab title, Share and the add button read.
     */
    public void showDatePickerDialog(final ViewPager pager, final TabPageIndicator indicator, final History history) {
        new DatePickerDialog(history, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDay.set(year, month, dayOfMonth);
                history.setCurrentDate(mDay.getTimeInMillis());
                HistoryViewpaeAdapter adapter = (HistoryViewpaeAdapter) pager.getAdapter();
                Calendar today = Calendar.getInstance();
                if (today.get(Calendar.YEAR) == year && today.get(Calendar.DAY_OF_YEAR) == mDay.get(Calendar.DAY_OF_YEAR)) {
                    adapter.mTitle[1] = history.getString(R.string.today);
                } else {
                    adapter.mTitle[1] = new SimpleDateFormat("MM-dd").format(mDay.getTime());
                }
                indicator.notifyDataSetChanged();
                load();
            }
        }, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Keeps the date of time and takes the time of day from now, so a record added on that day
     * starts at the current clock time.
     */
    public static long getCurrentDayTimeInMillions(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, now.get(Calendar.SECOND));
        return day.getTimeInMillis();
    }

    private void load() {
        if (mListView == null || getActivity() == null) {
            return;
        }
        int babyId = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        int sortTag = mSortTag < 0 ? mSharedPreferences.getInt("eventSortByTag", 2) : mSortTag;
        String filter = mHistoryDataFactory.getHistoryEventFilterString(mSharedPreferences.getInt(FilterDialog.FILTER_VALUE, 0));
        List<Map<String, Object>> items;
        long dayStart = HistoryDataFactory.getDayStart(mDay.getTimeInMillis());
        switch (mPage) {
            case PAGE_EARLIER:
                items = mHistoryDataFactory.getHistoryEventsBefore(babyId, dayStart, filter, getSort(sortTag));
                break;
            case PAGE_CATEGORY:
                int type = mEventType >= 0 ? mEventType : mSharedPreferences.getInt("selscttypeid", 0);
                items = mHistoryDataFactory.getHistoryEventsOfType(babyId, type, getSort(sortTag));
                break;
            default:
                long dayEnd = HistoryDataFactory.getDayEnd(dayStart);
                items = mHistoryDataFactory.getHistoryEventInDay(babyId, new Date(dayStart), new Date(dayEnd),
                        mHistoryDataFactory.getDiaryInDay(babyId, dayStart, dayEnd), filter, getSort(sortTag), 0, 0, 1);
                break;
        }
        mListView.setAdapter(new HistoryAdapter(getActivity(), items, R.layout.history_list_item,
                new String[]{}, new int[]{}, mDataCenter));
        if (mPosition > 0 && mPosition < items.size()) {
            mListView.setSelection(mPosition);
        }
    }

    private static EnumManager.Event_Sort getSort(int sortTag) {
        switch (sortTag) {
            case 0:
                return EnumManager.Event_Sort.EVENTTYPE_ASC;
            case 1:
                return EnumManager.Event_Sort.STARTTIME_ASC;
            case 3:
                return EnumManager.Event_Sort.ENDTIME_ASC;
            case 4:
                return EnumManager.Event_Sort.ENDTIME_DESC;
            default:
                return EnumManager.Event_Sort.STARTTIME_DESC;
        }
    }
}
