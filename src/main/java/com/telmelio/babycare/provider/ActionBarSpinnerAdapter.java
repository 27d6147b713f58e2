package com.telmelio.babycare.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telmelio.babycareplus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The baby list of the action bar (list navigation). Rows follow DataCenter.getAllBabyIDs(): one
 * row per baby with its picture and name, then "Add baby" and "Edit baby". With no baby stored a
 * "No baby" row stands first, so the two action rows keep the positions the screens expect.
 */
public class ActionBarSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context mContext;
	private ArrayList<String> mItems;
	private ArrayList<String> mImgUris = new ArrayList<String>();
	private int mIconSize;

	public ActionBarSpinnerAdapter(Context context, ArrayList<String> items) {
		mContext = context;
		mItems = items;
		mIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		DataCenter dataCenter = new DataCenter(context);
		dataCenter.openDataBase();
		mItems.clear();
		for (Integer id : dataCenter.getAllBabyIDs()) {
			BabyInfo babyInfo = dataCenter.getBabyInfoByID(id);
			mItems.add(babyInfo.getBabyName());
			mImgUris.add(babyInfo.getImgUri());
		}
		if (mItems.isEmpty()) {
			mItems.add(context.getString(R.string.no_baby));
			mImgUris.add(null);
		}
		mItems.add(context.getString(R.string.add_baby));
		mImgUris.add(null);
		mItems.add(context.getString(R.string.edit_baby));
		mImgUris.add(null);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The closed list in the action bar shows the name alone; the picture is the bar's icon.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(mContext);
		textView.setText(mItems.get(position));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(0xFFFFFFFF);
		textView.setSingleLine(true);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}

	/**
	 * Baby rows carry the baby's picture; the action rows carry none.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = mIconSize / 4;
		row.setPadding(padding, padding, padding, padding);
		boolean isBaby = position < mItems.size() - 2;
		if (isBaby) {
			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(getBabyImage(mImgUris.get(position)));
			row.addView(imageView, new LinearLayout.LayoutParams(mIconSize, mIconSize));
		}
		TextView textView = new TextView(mContext);
		textView.setText(mItems.get(position));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setPadding(padding, 0, padding, 0);
		row.addView(textView);
		return row;
	}

	/**
	 * The picture at imgUri scaled down to an icon, or the default avatar when the path is null or
	 * the file cannot be read.
	 */
	public Bitmap getBabyImage(String imgUri) {
		Bitmap bitmap = null;
		if (imgUri != null && new File(imgUri).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgUri, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= mIconSize
					&& options.outHeight / (sample * 2) >= mIconSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(imgUri, options);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_avatar);
		}
		return Bitmap.createScaledBitmap(bitmap, mIconSize, mIconSize, true);
	}
}
