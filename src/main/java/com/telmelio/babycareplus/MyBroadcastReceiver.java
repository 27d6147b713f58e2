/*
 * Handles two broadcasts: boot completion and a reminder alarm firing. On boot it refreshes every
 * instance of the three home-screen widget providers from the per-widget baby choice in shared
 * preferences. On older platforms it also restarts the photo refresh service, and when auto start
 * is enabled it opens the main screen and posts the status bar icon. On an alarm it wakes the
 * device, marks the reminder as no longer active and reads the baby's name. It then either posts a
 * missed-alarm notice, while a timer is running, or a full-screen alarm notification that opens
 * one of two alarm activities depending on whether the lock screen is showing.
 */
package com.telmelio.babycareplus;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telmelio.babycare.activity.AlarmTrigger;
import com.telmelio.babycare.activity.AlarmTriggerFullScreen;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycareplus.widget.BabyLittleWidgetProvider;
import com.telmelio.babycareplus.widget.BabyPhotoWidgetProvider;
import com.telmelio.babycareplus.widget.BabyWidgetData;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;
import com.telmelio.babycareplus.widget.PhotoWidgetRefreshService;
import com.telmelio.util.AlarmAlertWakeLock;
import com.telmelio.util.MyNotificationManager;

public class MyBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Action string matched against incoming intents to recognise a reminder alarm; compared with
	 * equals, so the sender must use exactly this text.
	 */
	private static String ACTION_TRIGGER_ALARM = "com.telmelio.babycare.activity.AlarmTrigger";
	private static String ACTION_BOOT = Intent.ACTION_BOOT_COMPLETED;
	/**
	 * The reminder, data center and application fields are assigned only in the alarm branch and
	 * are reused only within that single onReceive call.
	 */
	private Reminder reminder;
	private DataCenter dataCenter;
	private BabyCarePlus babycare;
	private SharedPreferences saveData;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		saveData = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
    	// Auto start defaults to true, so a device with no saved preference launches the app after
    	// boot.
    	boolean AutoStatus = saveData.getBoolean("auto_start_status", true);
        MyNotificationManager notificationManger = new MyNotificationManager(context);

		// Widget refresh runs on every boot, independent of the auto start setting checked further
		// down.
		if(action.equals(ACTION_BOOT)){
			{            // Update Appwidgets after boot complete
		   		  	  SharedPreferences Settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);            	
		       	  	  ComponentName thisWidget = new ComponentName(context, BabyWidgetProvider.class);
		       	      int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
		       	
		              for (int i = 0; i < allWidgetIds.length; i++)
		              {
		            	  // Each widget stores its baby under a key built from its widget id; for
		            	  // widget id 17 the key is "TheSelectedBabyIDToWidget17", and -1 is
		            	  // passed on when no baby was ever chosen.
		            	  int babyId = Settings.getInt("TheSelectedBabyIDToWidget"+allWidgetIds[i], -1);
		            	  BabyWidgetData.updateAppWidget(babyId, context, AppWidgetManager.getInstance(context), allWidgetIds[i]);
		              }
			}
			{                     
		       	  	  // Same per-widget refresh as above, repeated for the small widget provider.
		       	  	  ComponentName thisWidget = new ComponentName(context, BabyLittleWidgetProvider.class);
		       	      int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
		       	
		              for (int i = 0; i < allWidgetIds.length; i++)
		              {
		            	  SharedPreferences Settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);  
		            	  int babyId = Settings.getInt("TheSelectedBabyIDToWidget"+allWidgetIds[i], -1);
		            	  BabyWidgetData.updateAppWidget(babyId, context, AppWidgetManager.getInstance(context), allWidgetIds[i]);
		              }
			}
			{                     
		       	  	  // Same refresh again for the photo widget provider, which shares the key
		       	  	  // scheme and the update routine.
		       	  	  ComponentName thisWidget = new ComponentName(context, BabyPhotoWidgetProvider.class);
		       	      int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
		       	
		              for (int i = 0; i < allWidgetIds.length; i++)
		              {
		            	  SharedPreferences Settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);  
		            	  int babyId = Settings.getInt("TheSelectedBabyIDToWidget"+allWidgetIds[i], -1);
		            	  BabyWidgetData.updateAppWidget(babyId, context, AppWidgetManager.getInstance(context), allWidgetIds[i]);
		              }
			}
          		// The photo refresh service is started only when a positive photo interval is
          		// saved; 0, the default, means no periodic refresh.
          		if (saveData.getInt("phototimelag", 0) > 0) {
     	        // Started only below Android O, where starting a service from a background
     	        // receiver is still allowed.
     	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
           		 context.startService(new Intent(context, PhotoWidgetRefreshService.class));
     	        }
         		}
		}
		
		// A separate if, not part of the boot block above, so a boot with auto start enabled both
		// refreshes widgets and launches the app.
		if((action.equals(ACTION_BOOT)) && (AutoStatus == true)){ 
			// Auto start Baby Care Plus after boot
	        Intent i = new Intent(context, BabyCareMain.class);
	        // A receiver has no activity task of its own, so starting an activity from it requires
	        // NEW_TASK.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
	        
  			boolean mShowIcon = saveData.getBoolean("show_icon_in_statusbar", true);
  			if(mShowIcon)
			{
				Intent mainIntent = new Intent(context, BabyCareMain.class);
				// Posts an ongoing status icon that reopens the main screen; the immutable,
				// update-current pending intent replaces any earlier one for the same intent.
				notificationManger.updateIconStatus(0, mainIntent, Notification.FLAG_ONGOING_EVENT, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, R.drawable.ic_stat_babycare, Notification.DEFAULT_LIGHTS, 
						null, null, null);
			}
		}
		
		else if (action.equals(ACTION_TRIGGER_ALARM)){
			// Assumes the application object is BabyCarePlus; its timer state decides which
			// notification is shown below.
			babycare = (BabyCarePlus) context.getApplicationContext();
			dataCenter = new DataCenter(context);
			// CPU and screen wake locks are taken before any database work so the device stays
			// awake long enough to show the alarm.
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
			AlarmAlertWakeLock.acquireScreenWakeLock(context);
	        // Use the full screen activity while the keyguard is locked
	        Class<?> cls = AlarmTrigger.class;
	        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);    
	        // While the lock screen is up, the full-screen alarm activity is used instead of the
	        // normal one.
	        if (km.inKeyguardRestrictedInputMode() ) { 
	        	cls = AlarmTriggerFullScreen.class; 
	        }
	        // Reads the reminder id from the alarm intent, falling back to -1 when the extra is
	        // absent.
	        int reminderId = intent.getIntExtra(BabyCarePlus.REMINDER_ID, -1);
			dataCenter.openDataBase();
			
			reminder = dataCenter.getReminderInfo(reminderId);
			// The reminder's status is set to false and saved, so it is stored as no longer
			// pending once it has fired.
			reminder.setStatus(false);
			dataCenter.updateReminderInfo(reminder);
			int babyId = reminder.getBabyID();
			
			// The baby name is read before the database is closed on the next line; moving the
			// close earlier would break this lookup.
			String babyname = dataCenter.getBabyInfoByID(babyId).getBabyName();
			dataCenter.closeDataBase();
			//If user had already set timer , it should display miss timer trigger.
			if(babycare.iSTimerTriggering())
			{
				Intent intent2 = new Intent(context, BabyCareMain.class);
				// While a timer is running the alarm screen is not opened; an auto-cancelling
				// missed notice with the baby name and reminder message is posted instead.
				notificationManger.updateIconStatus(0, intent2, Notification.FLAG_AUTO_CANCEL, PendingIntent.FLAG_ONE_SHOT, R.drawable.ic_stat_babycare, Notification.DEFAULT_ALL, context.getString(R.string.app_name), context.getString(R.string.missing), babyname+": "+reminder.getMessage());
			}
			else
			{
				 int iconresource;
				 // Maps the numeric reminder type to its bullet icon, for example type 6 gives the
				 // medicine icon and type 0 the solid food icon; any unlisted type falls back to
				 // the generic icon.
				 switch(reminder.getReminderType()){
				 	case 6: // medicine
				 			iconresource = R.drawable.ic_medicine_bullet;
				 			break;
				 	case 12: // mood
				 			iconresource = R.drawable.ic_mood_bullet;
				 			break;
				 	case 8: // vaccination
				 			iconresource = R.drawable.ic_vaccination_bullet;
				 			break;
				 	case 13: // health
				 			iconresource = R.drawable.ic_health_bullet;
				 			break;
				 	case 1: // sleep
				 			iconresource = R.drawable.ic_sleep_bullet;
				 			break;
				 	case 15: // hygiene
				 			iconresource = R.drawable.ic_hygiene_bullet;
				 			break;
				 	case 2: // diaper
				 			iconresource = R.drawable.ic_diaper_bullet;
				 			break;
				 	case 4: // bottle
				 			iconresource = R.drawable.ic_bottle_bullet;
				 			break;
				 	case 5: // breastfeed
				 			iconresource = R.drawable.ic_breastfeed_bullet;
				 			break;
				 	case 16: // teething
				 			iconresource = R.drawable.ic_teeth_bullet;
				 			break;
				 	case 9: // pumping milk
				 		    iconresource = R.drawable.ic_pumping_milk_bullet;
				 		    break;
				 	case 0: // solid food
			 		    iconresource = R.drawable.ic_solid_bullet;
			 		    break;
				 	default:
				 			iconresource = R.drawable.ic_other_bullet;
				 }
			     
					Intent mNotify;
			    			mNotify = new Intent(context, cls);
			    		 // Packs the baby name, reminder id, icon, sound, message, vibration flag
			    		 // and time into extras for the alarm activity chosen above.
			    		 Bundle ble=new Bundle();
			             ble.putString("BabyName", babyname);
			             ble.putInt("ReminderID", reminderId);
			             ble.putInt("Icon", iconresource);
			             ble.putByte("MusicType", reminder.getMusicType());
			             ble.putString("MusicUri", reminder.getMusicUri());
			             ble.putString("Message", reminder.getMessage());
			             ble.putBoolean("Vibrate", reminder.getViberate());
			             ble.putInt("ReminderTime", reminder.getTime());
			             mNotify.putExtras(ble);
			             // CLEAR_TASK together with NEW_TASK starts the alarm activity in a fresh
			             // task, removing any activities already in that task.
			             mNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			     
					// Request code 0 with UPDATE_CURRENT means a later alarm reuses this pending
					// intent and overwrites its extras with the newest reminder.
					PendingIntent mPendingIntent2 = PendingIntent.getActivity(context, 0, mNotify, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
					NotificationCompat.Builder builder;
					// Full screen notification that opens the alarm activity
					builder = new NotificationCompat.Builder(context, BabyCarePlus.CHANNEL_ID)
		                    .setSmallIcon(R.drawable.ic_launcher_babycare)
		                    .setContentTitle("Alarm Trigger")
		                    .setContentText("Alarm Trigger Time")
		                    .setPriority(NotificationCompat.PRIORITY_HIGH)
		                    .setCategory(NotificationCompat.CATEGORY_ALARM)
		                    .setFullScreenIntent(mPendingIntent2, true);
					NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
					// A fixed notification id of 0 means each new alarm replaces the previous one
					// rather than stacking.
					notificationManager.notify(0, builder.build());
			}
		}
 	}
}
