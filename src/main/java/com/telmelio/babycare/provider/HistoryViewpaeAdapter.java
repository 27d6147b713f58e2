package com.telmelio.babycare.provider;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telmelio.babycareplus.R;

/**
 * The pages of History: 0 the category grid, 1 the selected day, 2 the earlier records and 3 one
 * category. History lowers the count to 3 at start and raises it to 4 when a category is picked.
 */
public class HistoryViewpaeAdapter extends FragmentPagerAdapter {

    private static final int PAGES = 4;

    public String[] mTitle;
    public HistoryFragment mHistoryToday;
    public HistoryFragment mHistoryEarlier;
    public HistoryFragment mCategoryShow;
    private final HistoryCategoryFragment mCategory;
    private int mCount = PAGES;

    public HistoryViewpaeAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitle = new String[]{context.getString(R.string.history_category),
                context.getString(R.string.today), context.getString(R.string.history_earlier), ""};
        mCategory = new HistoryCategoryFragment();
        mHistoryToday = HistoryFragment.newInstance(HistoryFragment.PAGE_DAY);
        mHistoryEarlier = HistoryFragment.newInstance(HistoryFragment.PAGE_EARLIER);
        mCategoryShow = HistoryFragment.newInstance(HistoryFragment.PAGE_CATEGORY);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return mCategory;
            case 1:
                return mHistoryToday;
            case 2:
                return mHistoryEarlier;
            default:
                return mCategoryShow;
        }
    }

    /**
     * A page restored by the FragmentManager replaces the instance made in the constructor, so
     * the fields always point at the pages on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        switch (position) {
            case 1:
                mHistoryToday = (HistoryFragment) page;
                break;
            case 2:
                mHistoryEarlier = (HistoryFragment) page;
                break;
            case 3:
                mCategoryShow = (HistoryFragment) page;
                break;
            default:
                break;
        }
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle[position];
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * The count stays within the four pages there are.
     */
    public void setCount(int count) {
        mCount = Math.min(count, PAGES);
        notifyDataSetChanged();
    }
}
