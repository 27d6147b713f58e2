/*
 * Draws each big widget from the baby id that its config screen stored in the shared preferences
 * under "TheSelectedBabyIDToWidget" plus the widget id. When a widget is removed, that entry and
 * the widget's shortcut order and type keys are dropped. The drawing itself is left to
 * BabyWidgetData.
 */
package com.telmelio.babycareplus.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telmelio.babycareplus.BabyCarePlus;

/**
 * The big widget: a baby with eight shortcuts, configured by BabyWidgetConfig. Its
 * REFRESH_ACTION, sent by the editors after each save, redraws the big and the little widgets.
 */
public class BabyWidgetProvider extends AppWidgetProvider {

	/**
	 * Matched in onReceive; BabyWidgetRefreshService also registers an instance of this class for
	 * this action at run time.
	 */
	public static String REFRESH_ACTION = "com.telmelio.babycareplus.action.REFRESH_WIDGET";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call handles the normal widget broadcasts and calls onUpdate and
		// onDeleted, so only the custom action needs handling below.
		super.onReceive(context, intent);
		if (REFRESH_ACTION.equals(intent.getAction())) {
			BabyWidgetData.refreshWidgets(context, BabyWidgetProvider.class);
			BabyWidgetData.refreshWidgets(context, BabyLittleWidgetProvider.class);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		deleteWidgetSettings(context, appWidgetIds);
	}

	static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		SharedPreferences settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		for (int i = 0; i < appWidgetIds.length; i++) {
			// -1 when no baby is stored for this widget, for example before its config screen has
			// saved; the value is passed on as it is.
			int babyId = settings.getInt("TheSelectedBabyIDToWidget" + appWidgetIds[i], -1);
			BabyWidgetData.updateAppWidget(babyId, context, appWidgetManager, appWidgetIds[i]);
		}
	}

	/** Removes what the config screens stored for the removed widgets. */
	static void deleteWidgetSettings(Context context, int[] appWidgetIds) {
		SharedPreferences.Editor editor = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).edit();
		for (int i = 0; i < appWidgetIds.length; i++) {
			editor.remove("TheSelectedBabyIDToWidget" + appWidgetIds[i]);
			editor.remove("ShortcutsSort" + appWidgetIds[i]);
			editor.remove("WidgetType" + appWidgetIds[i]);
		}
		// commit() writes synchronously, so the keys are gone before the call returns.
		editor.commit();
	}
}
