package com.telmelio.babycare.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker the editors open on their themed dialog context. Callers show it first and
 * only then set its title and relabel its positive button, because those views exist only after
 * show(). The chosen time reaches the listener when the positive button is pressed.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
