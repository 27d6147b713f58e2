package com.telmelio.babycare.provider;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telmelio.babycareplus.R;

/**
 * The three pages of the main screen: 0 Features, 1 Favourites (often used event types) and
 * 2 More (the other event types), each a MainActivityFragment.
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

	private static final int[] TITLES = { R.string.main_page_features,
			R.string.main_page_favorites, R.string.main_page_more };
	private Context mContext;

	@SuppressWarnings("deprecation")
	public ViewPageAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		return MainActivityFragment.newInstance(position, mContext);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getString(TITLES[position]);
	}
}
