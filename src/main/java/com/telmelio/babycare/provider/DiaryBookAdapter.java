package com.telmelio.babycare.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the diary book: the note's date, its milestone title when it is one, and its text. Each
 * row view carries the note id as its view id, which DiaryBook reads on a tap.
 *
 * The adapter shows the list DiaryBook hands it and that DiaryBook itself pages into and removes
 * from, so row positions are positions in that list. A search filters that same list in place;
 * the full set is kept aside and put back when the search is cleared.
 */
public class DiaryBookAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater mInflater;
	private final List<BabyDiary> mList;
	private List<BabyDiary> mAllDiaries;
	private List<BabyDiary> mShown;
	private String mConstraint = "";
	private final int mBabySkin;
	private final Context mContext;
	private Filter mFilter;

	public DiaryBookAdapter(Context context, List<BabyDiary> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mAllDiaries = new ArrayList<BabyDiary>(list);
		mShown = new ArrayList<BabyDiary>(list);
		SharedPreferences prefs = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		mBabySkin = prefs.getInt(prefs.getInt(BabyCarePlus.BABY_ID, 1) + "", 0);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).getEventID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.diary_book_list_item, parent, false);
			holder = new ViewHolder();
			holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.diary_date_LinearLayout);
			holder.day = (TextView) convertView.findViewById(R.id.diary_date_day);
			holder.month = (TextView) convertView.findViewById(R.id.diary_date_month);
			holder.milestoneLayout = (LinearLayout) convertView.findViewById(R.id.layout_milestone);
			holder.milestoneIcon = (ImageView) convertView.findViewById(R.id.img_milestone);
			holder.milestone = (TextView) convertView.findViewById(R.id.diary_milestone_title);
			holder.note = (TextView) convertView.findViewById(R.id.diary_note_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BabyDiary diary = mList.get(position);
		Date date = new Date(diary.getCreateTime());
		holder.day.setText(new SimpleDateFormat("d", Locale.getDefault()).format(date));
		holder.month.setText(new SimpleDateFormat("MMM yyyy, EEE", Locale.getDefault()).format(date));
		String milestone = diary.getMileStonesContent();
		if (milestone == null) {
			holder.milestoneLayout.setVisibility(View.GONE);
		} else {
			holder.milestoneLayout.setVisibility(View.VISIBLE);
			holder.milestoneIcon.setImageResource(R.drawable.ic_milestone_bullet);
			holder.milestone.setText(milestone);
		}
		holder.note.setText(diary.getNote());
		convertView.setBackgroundColor(ContextCompat.getColor(mContext, ThemeSettings.diaryBackGroundColor[mBabySkin]));
		holder.dateLayout.setBackgroundColor(ContextCompat.getColor(mContext, ThemeSettings.diaryDateBackGroundColor[mBabySkin]));
		ThemeSettings.setTextColor(holder.note, mBabySkin);
		ThemeSettings.setTextColor(holder.milestone, mBabySkin);
		convertView.setId(diary.getEventID());
		return convertView;
	}

	/**
	 * Keeps the full set in step with what DiaryBook did to the shown list: rows it removed are
	 * dropped from the full set, rows it paged in are added to it, and a running search is applied
	 * again to the new rows.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (mConstraint.length() == 0) {
			mAllDiaries = new ArrayList<BabyDiary>(mList);
		} else {
			for (BabyDiary diary : mShown) {
				if (!mList.contains(diary)) {
					mAllDiaries.remove(diary);
				}
			}
			for (BabyDiary diary : mList) {
				if (!mShown.contains(diary)) {
					mAllDiaries.add(diary);
				}
			}
			List<BabyDiary> matches = match(mAllDiaries, mConstraint);
			mList.clear();
			mList.addAll(matches);
		}
		mShown = new ArrayList<BabyDiary>(mList);
		super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					String text = constraint == null ? "" : constraint.toString().trim();
					List<BabyDiary> matches = text.length() == 0 ? new ArrayList<BabyDiary>(mAllDiaries)
							: match(mAllDiaries, text);
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mConstraint = constraint == null ? "" : constraint.toString().trim();
					mList.clear();
					mList.addAll((List<BabyDiary>) results.values);
					mShown = new ArrayList<BabyDiary>(mList);
					DiaryBookAdapter.super.notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}

	/**
	 * The notes whose text or milestone title contains the query, ignoring case.
	 */
	private static List<BabyDiary> match(List<BabyDiary> diaries, String query) {
		String lower = query.toLowerCase(Locale.getDefault());
		List<BabyDiary> matches = new ArrayList<BabyDiary>();
		for (BabyDiary diary : diaries) {
			String note = diary.getNote() == null ? "" : diary.getNote();
			String milestone = diary.getMileStonesContent() == null ? "" : diary.getMileStonesContent();
			if (note.toLowerCase(Locale.getDefault()).contains(lower)
					|| milestone.toLowerCase(Locale.getDefault()).contains(lower)) {
				matches.add(diary);
			}
		}
		return matches;
	}

	private static class ViewHolder {
		LinearLayout dateLayout;
		TextView day;
		TextView month;
		LinearLayout milestoneLayout;
		ImageView milestoneIcon;
		TextView milestone;
		TextView note;
	}
}
