/*
 * Lets the user pick a date and a time of day, starting from a millisecond timestamp, and returns
 * the chosen moment through a callback when OK is pressed. The constructor splits the timestamp
 * into year, month, day, hour and minute fields and shows them on two buttons. Each button opens a
 * picker whose result overwrites those fields and the button's text. The OK listener rebuilds a
 * Calendar from the fields, so setOnTimeWheelWithDayChanged must be called before the user can
 * press OK.
 */
package com.telmelio.babycare.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimeSetDialog extends AlertDialog {

	private ITimeWheelWithDayDialogCallBack mITimeWheelWithDay;
	private Context mContext;
	private int mDay;
	private int mMonth;
	private int mYear;
	private String mDatestr;
	private String mTimestr;

	private int mHour;
	private int mMinute;
	private boolean mIs24HoursFormat;
	private int mBabySkin;

	public DatetimeSetDialog(final Context context, final String label,
			long time, int baby_skin_value) {
		// Delegates all setup to the other constructor, which writes the end-time string into
		// mTxtDate; the label set next replaces that text.
		this(context, false, time, baby_skin_value);
		mBabySkin = baby_skin_value;
		mTxtDate.setText(label);
	}

	public DatetimeSetDialog(final Context context, boolean Date, long time,
			int baby_skin_value) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_set_dialog, null);
		setView(view);
		mContext = context;
		mBabySkin = baby_skin_value;
		SharedPreferences sp = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		// The 12/24-hour choice is read once here and defaults to 24-hour when nothing is saved;
		// both the button text and the time picker reuse it.
		mIs24HoursFormat = sp.getBoolean("is24HoursFormat", true);
		this.setButton(context.getText(R.string.ok), mOkListener);

		mDate = (Button) view.findViewById(R.id.date_growth1);
		mTime = (Button) view.findViewById(R.id.time_growth1);
		mTxtDate = (TextView) view.findViewById(R.id.date);
		ThemeSettings.setTextColor(mTxtDate, baby_skin_value);
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		mYear = cal.get(Calendar.YEAR);
		// The month from Calendar is zero-based, the same convention the date picker reports and
		// Calendar.set expects in the OK listener.
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		mHour = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		mDatestr = sdf.format(date);

		mTimestr = TimeFormatter.formatTime(mHour, mMinute, mIs24HoursFormat);
		mTime.setText(mTimestr);

		mDate.setText(mDatestr);

		mDate.setOnClickListener(mDateButtonListener);
		mTime.setOnClickListener(mTimeButtonListener);

		mTxtDate.setText(context.getString(R.string.end_time));
	}

	private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Calendar c = Calendar.getInstance();
			// Built from the fields rather than the original timestamp, so any changes made in
			// either picker are included.
			c.set(mYear, mMonth, mDay, mHour, mMinute);
			// The second argument repeats the day of month that c already holds.
			mITimeWheelWithDay.onCallBack(DatetimeSetDialog.this,
					c.get(Calendar.DAY_OF_MONTH), c);
		}
	};

	public void setOnTimeWheelWithDayChanged(ITimeWheelWithDayDialogCallBack i) {
		mITimeWheelWithDay = i;
	}

	private Button mDate;
	private Button mTime;
	private TextView mTxtDate;
	private View.OnClickListener mTimeButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			// A skin value of 3 selects the black dialog theme and any other value the white one.
			CustomTimePickerDialog d = new CustomTimePickerDialog(
					new ContextThemeWrapper(mContext,
							(mBabySkin == 3) ? R.style.BlackDialogTheme
									: R.style.WhiteDialogTheme),
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker tp, int h, int m) {
							mHour = h;
							mMinute = m;
							mTime.setText(TimeFormatter.formatTime(mHour,
									mMinute, mIs24HoursFormat));
						}
					}, mHour, mMinute, mIs24HoursFormat);
			// The dialog is shown before its positive button is fetched because AlertDialog
			// creates its buttons only when shown, and getButton would return null earlier.
			d.show();
			d.setTitle(TimeFormatter.formatTime(mHour, mMinute,
					mIs24HoursFormat));
			d.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.ok);
		}
	};

	private View.OnClickListener mDateButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			DatePickerDialog d = new DatePickerDialog(mContext,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker tp, int year,
								int month, int dayOfMonth) {
							mYear = year;
							mMonth = month;
							mDay = dayOfMonth;
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							// The deprecated Date constructor takes the year minus 1900 and a
							// zero-based month. For example, 2024, 0, 15 becomes year 124, month 0
							// and formats as 2024-01-15.
							mDate.setText(sdf.format(new Date(mYear - 1900,
									mMonth, mDay)));
						}
					}, mYear, mMonth, mDay);
			d.show();
			d.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.ok);
		}
	};

}
