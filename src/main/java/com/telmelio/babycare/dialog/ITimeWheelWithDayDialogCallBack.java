package com.telmelio.babycare.dialog;

import java.util.Calendar;

/**
 * Receives the date and time chosen in a DatetimeSetDialog when its OK button is pressed.
 */
public interface ITimeWheelWithDayDialogCallBack {
	void onCallBack(DatetimeSetDialog dialog, int dayOfMonth, Calendar calendar);
}
