/*
 * A home-screen widget provider that hands drawing and cleanup to BabyWidgetProvider;
 * BabyWidgetData recognises this provider's widgets and draws them with four shortcuts and one
 * event line.
 */
package com.telmelio.babycareplus.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The little widget: a baby with four shortcuts, configured by BabyLittleWidgetConfig.
 */
public class BabyLittleWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		BabyWidgetProvider.updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		BabyWidgetProvider.deleteWidgetSettings(context, appWidgetIds);
	}
}
