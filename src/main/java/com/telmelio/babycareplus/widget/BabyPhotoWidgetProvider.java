package com.telmelio.babycareplus.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmelio.babycareplus.BabyCarePlus;

/**
 * The photo widget: one of the current baby's photos with name and age. REFRESH_PHOTO_ACTION,
 * sent after a photo was added, redraws it.
 */
public class BabyPhotoWidgetProvider extends AppWidgetProvider {

	public static String REFRESH_PHOTO_ACTION = "com.telmelio.babycareplus.action.REFRESH_PHOTO_WIDGET";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (REFRESH_PHOTO_ACTION.equals(intent.getAction())) {
			BabyWidgetData.refreshWidgets(context, BabyPhotoWidgetProvider.class);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		BabyWidgetProvider.updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		// As after boot: the service that turns the photos over runs only when an interval is set,
		// and a receiver may start a background service only before API 26.
		if (context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt("phototimelag", 0) > 0
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			context.startService(new Intent(context, PhotoWidgetRefreshService.class));
		}
	}

	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, PhotoWidgetRefreshService.class));
	}
}
