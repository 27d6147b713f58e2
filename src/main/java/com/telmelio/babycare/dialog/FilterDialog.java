/*
 * Shows a multi-choice list of event filters and returns the selection to a FilterCallBack on OK.
 * The 17 checked states are packed into one int, with bit i holding item i. getFilterArray unpacks
 * an int into booleans, clicks update a static boolean array, and getFilterKeyValue packs that
 * array back into an int.
 */
package com.telmelio.babycare.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telmelio.babycareplus.R;

public class FilterDialog extends AlertDialog {
	private Context mContext;
	private int mFilterValue;
	public static String FILTER_VALUE = "filterKey";
	private FilterCallBack mFilterCallBack;

	public FilterDialog(Context context, int filterValue,
			FilterCallBack filterCallBack) {
		super(context);
		mContext = context;
		mFilterValue = filterValue;
		checkValue = getFilterArray(mFilterValue);
		// Every createDialog call reuses this builder and replaces its buttons and items.
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(context.getString(R.string.filter));
		mFilterCallBack = filterCallBack;
	}

	private AlertDialog.Builder builder;

	private AlertDialog createDialog() {
		// The dialog shows the checks of mFilterValue, so the selection starts from them too.
		checkValue = getFilterArray(mFilterValue);

		builder.setNegativeButton(mContext.getString(R.string.cancel),
				new OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						FilterDialog.this.dismiss();

					}
				});
		builder.setPositiveButton(mContext.getString(R.string.ok),
				new OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						mFilterCallBack.onCallBack(FilterDialog.this,
								getFilterKeyValue());

					}
				});
		builder.setMultiChoiceItems(mContext.getResources().getStringArray(
				R.array.select_event_filter_array),
				getFilterArray(mFilterValue),
				new DialogInterface.OnMultiChoiceClickListener() {

					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Changes are kept only in checkValue. OK encodes them into a key, and
						// the next showDialog starts again from mFilterValue.
						checkValue[which] = isChecked;
					}
				});
		return builder.create();
	}

	public void showDialog() {
		createDialog().show();
	}

	/**
	 * Static, so all FilterDialog instances share it and the static getFilterKeyValue reads it.
	 */
	private static boolean[] checkValue = new boolean[17];

	/**
	 * Returns a fresh array, so the list's own checked array never aliases the static checkValue.
	 */
	public static boolean[] getFilterArray(int key) {
		boolean[] checkValue = new boolean[17];
		for (int i = 0; i < 17; ++i) {
			checkValue[i] = getFilterValue(key, i);
		}
		return checkValue;
	}

	static boolean getFilterValue(int key, int value) {
		// For key 5 (binary 101), indexes 0 and 2 give true and index 1 gives false. Only bits 0
		// to 16 are tested, so a set bit always yields a positive value.
		int objectKey = 0x01 << value;
		return ((key & objectKey) > 0);
	}

	static int getFilterKeyValue() {
		int value = 0;
		for (int i = 0; i < 17; ++i) {
			if (checkValue[i]) {
				// Each bit is distinct, so adding works the same as OR; with all 17 items checked
				// the result is 0x1FFFF, which is 131071.
				value += 0x01 << i;
			}
		}
		return value;
	}
}
