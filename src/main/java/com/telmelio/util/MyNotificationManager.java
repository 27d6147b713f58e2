package com.telmelio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

/**
 * Posts the app's status-bar notification: the icon that shows the nearest reminder, and the
 * missed-reminder notice. Both open the given intent when tapped.
 */
public class MyNotificationManager {

    private Context mContext;
    private NotificationManager mNotificationManager;

    public MyNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts (or replaces) notification id. flags are Notification.FLAG_* bits added to the
     * notification (FLAG_ONGOING_EVENT keeps the icon, FLAG_AUTO_CANCEL removes it when tapped),
     * pendingIntentFlags go to the PendingIntent of intent, defaults are Notification.DEFAULT_*
     * bits. With no texts given (contentText null) the notification shows the current baby's
     * nearest reminder, or the no-timer text when none is pending.
     */
    public void updateIconStatus(int id, Intent intent, int flags, int pendingIntentFlags,
            int icon, int defaults, String contentTitle, String tickerText, String contentText) {
        if (contentText == null) {
            SharedPreferences settings = mContext.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
            int babyId = settings.getInt(BabyCarePlus.BABY_ID, 1);
            DataCenter dataCenter = new DataCenter(mContext);
            dataCenter.openDataBase();
            Reminder nextReminder = dataCenter.getNearestReminderInfo(babyId);
            dataCenter.closeDataBase();
            if (contentTitle == null) {
                contentTitle = mContext.getString(R.string.app_name);
            }
            if (nextReminder != null) {
                contentText = mContext.getString(R.string.alarm_at) + " "
                        + TimeFormatter.convertMiliSecondsToDDHHMMSS(
                                nextReminder.getPredictEndTime(),
                                settings.getBoolean("is24HoursFormat", true));
                if (tickerText == null) {
                    tickerText = nextReminder.getMessage();
                }
            } else {
                contentText = mContext.getString(R.string.no_working_timer);
                if (tickerText == null) {
                    tickerText = contentTitle;
                }
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                pendingIntentFlags);
        Notification notification = new NotificationCompat.Builder(mContext, BabyCarePlus.CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .build();
        notification.flags |= flags;
        mNotificationManager.notify(id, notification);
    }
}
