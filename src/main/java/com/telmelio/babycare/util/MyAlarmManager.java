package com.telmelio.babycare.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.MyBroadcastReceiver;

/**
 * Registers and removes the alarm of one reminder. The alarm is a broadcast to
 * MyBroadcastReceiver with the action it listens for and the reminder id as extra; the reminder
 * id is also the request code, so each reminder has its own PendingIntent.
 */
public class MyAlarmManager {

	private static final String ACTION_TRIGGER_ALARM = "com.telmelio.babycare.activity.AlarmTrigger";

	public static void registerAlarm(Context context, int reminderId, long triggerAtMillis) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getAlarmIntent(context, reminderId);
		// An alarm with the same PendingIntent replaces the earlier one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		}
	}

	public static void unRegisterAlarm(Context context, int reminderId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getAlarmIntent(context, reminderId);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	private static PendingIntent getAlarmIntent(Context context, int reminderId) {
		// From API 26 a broadcast reaches a receiver declared in the manifest only when it names
		// that receiver.
		Intent intent = new Intent(context, MyBroadcastReceiver.class);
		intent.setAction(ACTION_TRIGGER_ALARM);
		intent.putExtra(BabyCarePlus.REMINDER_ID, reminderId);
		return PendingIntent.getBroadcast(context, reminderId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
