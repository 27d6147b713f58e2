/*
 * Builds RemoteViews for the three widget kinds and hands them to AppWidgetManager.
 * updateAppWidget finds which provider owns a widget id and routes it to the shortcut or photo
 * drawer. Each drawer resolves the baby and reads it and its events from DataCenter between
 * openDataBase and closeDataBase. It then fills the name and age through setBabyViews and wires
 * taps to PendingIntents. Per-widget settings live in the shared preferences under keys ending in
 * the widget id (TheSelectedBabyIDToWidget, ShortcutsSort, WidgetType), and the four shortcut
 * tables are read in parallel by shortcut index.
 */
package com.telmelio.babycareplus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BabyGrowth;
import com.telmelio.babycare.activity.BabyLittleWidgetConfig;
import com.telmelio.babycare.activity.BabyWidgetConfig;
import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.activity.BreastActivity;
import com.telmelio.babycare.activity.DiaperActivity;
import com.telmelio.babycare.activity.EventStatisticalComparison;
import com.telmelio.babycare.activity.HealthActivity;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.MedicineActivity;
import com.telmelio.babycare.activity.MilkCalculator;
import com.telmelio.babycare.activity.OtherActivity;
import com.telmelio.babycare.activity.PumpingMilkActivity;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.activity.SolidActivity;
import com.telmelio.babycare.activity.VaccinationActivity;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.EventStatusInfo;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Draws the home-screen widgets of a baby: photo, name, age, the latest events and the
 * shortcuts chosen on the config screens. Shortcut n of a widget is the entry
 * SHORTCUTS_STRINGS[ShortcutsSort<id>[n]], and it opens its screen with the widget id, from which
 * the screen takes the widget's baby.
 */
public class BabyWidgetData {

	/**
	 * SHORTCUTS_STRINGS, SHORTCUTS_IMAGES, SHORTCUTS_ACTIVITIES and SHORTCUTS_EVENT_TYPES are
	 * parallel tables of 15 entries each: index 7, for example, is the history text, the today
	 * icon, History and no event type. A stored shortcut index must stay below 15.
	 */
	public static int[] SHORTCUTS_STRINGS = { R.string.breast, R.string.bottle,
			R.string.sleep, R.string.diaper, R.string.solid_category,
			R.string.pumping_milk, R.string.medicine, R.string.history,
			R.string.vaccination, R.string.health, R.string.other,
			R.string.grow_up_history, R.string.shortcut_statistics,
			R.string.milk_calculator, R.string.app_name };

	public static int[] SHORTCUTS_IMAGES = { R.drawable.ic_breastfeed_bullet,
			R.drawable.ic_bottle_bullet, R.drawable.ic_sleep_bullet,
			R.drawable.ic_diaper_bullet, R.drawable.ic_solid_bullet,
			R.drawable.ic_pumping_milk_bullet, R.drawable.ic_medicine_bullet,
			R.drawable.ic_tab_today, R.drawable.ic_vaccination_bullet,
			R.drawable.ic_health_bullet, R.drawable.ic_other_bullet,
			R.drawable.ic_growth_bullet, R.drawable.ic_statistics_bullet,
			R.drawable.ic_calculator_bullet, R.drawable.ic_tab_home };

	private static Class<?>[] SHORTCUTS_ACTIVITIES = { BreastActivity.class,
			BottleActivity.class, SleepActivity.class, DiaperActivity.class,
			SolidActivity.class, PumpingMilkActivity.class, MedicineActivity.class,
			History.class, VaccinationActivity.class, HealthActivity.class,
			OtherActivity.class, BabyGrowth.class, EventStatisticalComparison.class,
			MilkCalculator.class, BabyCareMain.class };

	/** The event type each shortcut records, or null for the screens that record none. */
	private static EventType[] SHORTCUTS_EVENT_TYPES = { EventType.BREASTFEED,
			EventType.BOTTLE, EventType.SLEEP, EventType.DIAPER, EventType.SOLID,
			EventType.PUMPINGMILK, EventType.MEDICINE, null, EventType.VACCINATION,
			EventType.HEALTH, EventType.OTHER, null, null, null, null };

	/**
	 * Eight button slots per layout; the big widget fills all eight and the little one only the
	 * first four, so shortcutCount may not exceed 8.
	 */
	private static final int[] SHORTCUT_IMAGE_IDS = { R.id.imageShortcuts1,
			R.id.imageShortcuts2, R.id.imageShortcuts3, R.id.imageShortcuts4,
			R.id.imageShortcuts5, R.id.imageShortcuts6, R.id.imageShortcuts7,
			R.id.imageShortcuts8 };

	private static final int[] SHORTCUT_ON_OR_OFF_IDS = { R.id.imgview_widget_on_or_off1,
			R.id.imgview_widget_on_or_off2, R.id.imgview_widget_on_or_off3,
			R.id.imgview_widget_on_or_off4, R.id.imgview_widget_on_or_off5,
			R.id.imgview_widget_on_or_off6, R.id.imgview_widget_on_or_off7,
			R.id.imgview_widget_on_or_off8 };

	/**
	 * Widget kinds; WIDGET_BIG is also the default when no WidgetType is stored for an id.
	 */
	private static final int WIDGET_BIG = 0;
	private static final int WIDGET_LITTLE = 1;
	private static final int WIDGET_PHOTO = 2;
	/** Editor extra activityId 1: after saving, the editor returns to the main screen. */
	private static final int FROM_MAIN = 1;
	/**
	 * Side in pixels of the avatar bitmaps; the photo widget decodes at twice this size.
	 */
	private static final int PHOTO_SIZE = 120;

	/**
	 * Redraws one widget of any of the three providers; the provider that owns the id decides the
	 * layout. A babyId below 1 means no baby was chosen for the widget: it shows the current baby.
	 */
	public static void updateAppWidget(int babyId, Context context,
			AppWidgetManager manager, int appWidgetId) {
		// Provider membership is checked before the stored type, so a photo or little widget is
		// never drawn with the big layout.
		switch (getWidgetType(context, manager, appWidgetId)) {
		case WIDGET_PHOTO:
			updatePhotoWidget(babyId, context, manager, appWidgetId);
			break;
		case WIDGET_LITTLE:
			updateLittleWidget(babyId, context, manager, appWidgetId);
			break;
		default:
			// The big layout: eight shortcuts and three event lines.
			updateShortcutsWidget(babyId, context, manager, appWidgetId,
					R.layout.babycare_widget, 8, 3);
			break;
		}
	}

	public static void updateLittleWidget(int babyId, Context context,
			AppWidgetManager manager, int appWidgetId) {
		updateShortcutsWidget(babyId, context, manager, appWidgetId,
				R.layout.babycare_little_widget, 4, 1);
	}

	/** Redraws every widget of one provider with the baby stored for each. */
	static void refreshWidgets(Context context, Class<?> provider) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
		SharedPreferences settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		for (int i = 0; i < ids.length; i++) {
			// -1 when no baby was stored for this id, which draws the current baby.
			int babyId = settings.getInt("TheSelectedBabyIDToWidget" + ids[i], -1);
			updateAppWidget(babyId, context, manager, ids[i]);
		}
	}

	private static int getWidgetType(Context context, AppWidgetManager manager, int appWidgetId) {
		// Each check asks the manager for all ids of one provider; an id owned by neither provider
		// falls through to the stored WidgetType.
		if (contains(manager.getAppWidgetIds(new ComponentName(context,
				BabyPhotoWidgetProvider.class)), appWidgetId)) {
			return WIDGET_PHOTO;
		}
		if (contains(manager.getAppWidgetIds(new ComponentName(context,
				BabyLittleWidgetProvider.class)), appWidgetId)) {
			return WIDGET_LITTLE;
		}
		return context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt(
				"WidgetType" + appWidgetId, WIDGET_BIG);
	}

	private static boolean contains(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return true;
			}
		}
		return false;
	}

	private static int getShownBabyId(int babyId, Context context) {
		if (babyId > 0) {
			return babyId;
		}
		// The current baby from BabyCarePlus.BABY_ID, or 1 when that was never saved.
		return context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt(
				BabyCarePlus.BABY_ID, 1);
	}

	private static void updateShortcutsWidget(int babyId, Context context,
			AppWidgetManager manager, int appWidgetId, int layout, int shortcutCount,
			int eventLines) {
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		SharedPreferences settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		int shownBabyId = getShownBabyId(babyId, context);

		DataCenter dataCenter = new DataCenter(context);
		// The database stays open only for the reads; everything after closeDataBase works on the
		// objects already loaded.
		dataCenter.openDataBase();
		BabyInfo baby = dataCenter.getBabyInfoByID(shownBabyId);
		EventStatusInfo[] events = null;
		// With no such baby, events stays null: the text asks the user to add an event and no
		// running marker shows.
		if (baby != null) {
			// Which event types appear is stored per baby under the key
			// "<babyId>all_event_type_display".
			String eventDisplayInfo = settings.getString(shownBabyId
					+ "all_event_type_display", BabyCarePlus.EVENT_DISPLAY_INFO);
			events = dataCenter.getLastestEvents(shownBabyId,
					(BabyCarePlus) context.getApplicationContext(), eventDisplayInfo);
		}
		dataCenter.closeDataBase();

		setBabyViews(views, baby, context);
		views.setImageViewBitmap(R.id.widget_baby_photo,
				getRoundedCornerBitmap(getBabyPhoto(baby, context)));
		views.setTextViewText(R.id.widget_latest_events,
				getLatestEventsText(events, eventLines, context));

		// Comma-separated shortcut indexes for this widget; the default shows the first eight in
		// table order.
		int[] shortcuts = getIntArrayByString(settings.getString("ShortcutsSort"
				+ appWidgetId, "0,1,2,3,4,5,6,7"));
		// The shortcut buttons take the skin of the widget's baby.
		int skin = settings.getInt("" + shownBabyId, 0);
		for (int i = 0; i < shortcutCount; i++) {
			// A stored list shorter than the slots fills the rest by position: with "3,1" the big
			// widget shows shortcuts 3, 1, 2, 3, 4, 5, 6, 7.
			int shortcut = i < shortcuts.length ? shortcuts[i] : i;
			views.setImageViewResource(SHORTCUT_IMAGE_IDS[i], SHORTCUTS_IMAGES[shortcut]);
			views.setInt(SHORTCUT_IMAGE_IDS[i], "setBackgroundResource",
					ThemeSettings.theme_widget_button_background[skin]);
			// Shortcuts with no event type get null here, so their marker is hidden.
			Event running = getRunningEvent(events, SHORTCUTS_EVENT_TYPES[shortcut]);
			views.setViewVisibility(SHORTCUT_ON_OR_OFF_IDS[i],
					running != null ? View.VISIBLE : View.GONE);

			Intent intent = new Intent(context, SHORTCUTS_ACTIVITIES[shortcut]);
			// The widget id lets the opened screen look up the widget's baby.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			if (SHORTCUTS_EVENT_TYPES[shortcut] != null) {
				// Like the main list: a running event of the type is opened, else a new one.
				intent.putExtra("id", running != null ? running.getEventID() : -1);
				intent.putExtra("activityId", FROM_MAIN);
			}
			// NEW_TASK is needed to start an activity from outside one; CLEAR_TOP reuses a copy of
			// the screen already in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request codes keep each widget's PendingIntents apart, because extras alone do not
			// make them distinct. Widget 7 uses 700 to 707 for the slots, 750 for the photo and
			// 751 for edit. Without distinct codes, FLAG_UPDATE_CURRENT would overwrite one slot's
			// extras with another's.
			views.setOnClickPendingIntent(SHORTCUT_IMAGE_IDS[i], PendingIntent.getActivity(
					context, appWidgetId * 100 + i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}

		// The photo opens the main screen for the widget's baby.
		Intent mainIntent = new Intent(context, BabyCareMain.class);
		mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.widget_baby_photo, PendingIntent.getActivity(
				context, appWidgetId * 100 + 50, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		// The edit button opens the widget's config screen in update mode.
		Intent editIntent = new Intent(context, layout == R.layout.babycare_little_widget
				? BabyLittleWidgetConfig.class : BabyWidgetConfig.class);
		editIntent.putExtra("type", "UPDATE");
		editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.widget_edit, PendingIntent.getActivity(
				context, appWidgetId * 100 + 51, editIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		// Replaces the widget's whole view set in one call.
		manager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * The photo widget shows one of the baby's photos; with a refresh interval (phototimelag,
	 * minutes) it moves on to the next photo every interval, else it keeps the newest one.
	 */
	private static void updatePhotoWidget(int babyId, Context context,
			AppWidgetManager manager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.babycare_avatar_widget);
		SharedPreferences settings = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		int shownBabyId = getShownBabyId(babyId, context);

		DataCenter dataCenter = new DataCenter(context);
		dataCenter.openDataBase();
		BabyInfo baby = dataCenter.getBabyInfoByID(shownBabyId);
		// Without a baby the list is empty, so the avatar fallback is used.
		List<String> photos = baby != null ? dataCenter.getBabyPhotoPaths(shownBabyId)
				: new ArrayList<String>();
		dataCenter.closeDataBase();

		setBabyViews(views, baby, context);
		Bitmap photo = null;
		if (photos.size() > 0) {
			int timeLag = settings.getInt("phototimelag", 0);
			int index = 0;
			if (timeLag > 0) {
				// The clock is divided into interval-long blocks since the epoch, and the block
				// number modulo the photo count picks the photo. With 4 photos, block 10 shows
				// index 2 and block 11 shows index 3. The index only changes when the widget is
				// redrawn.
				index = (int) ((System.currentTimeMillis() / (timeLag * 60000L)) % photos.size());
			}
			// decodeScaledFile returns null for an unreadable file, which falls through to the
			// avatar below.
			photo = decodeScaledFile(photos.get(index), PHOTO_SIZE * 2);
		}
		if (photo != null) {
			views.setImageViewBitmap(R.id.widget_photo, photo);
		} else {
			views.setImageViewBitmap(R.id.widget_photo, getBabyPhoto(baby, context));
		}

		// Tapping the photo opens History for the widget's baby.
		Intent intent = new Intent(context, History.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The +50 code matches the shortcut widget's photo code; the two cannot clash because a
		// widget id belongs to only one provider.
		views.setOnClickPendingIntent(R.id.widget_photo, PendingIntent.getActivity(context,
				appWidgetId * 100 + 50, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.updateAppWidget(appWidgetId, views);
	}

	private static void setBabyViews(RemoteViews views, BabyInfo baby, Context context) {
		if (baby == null) {
			views.setTextViewText(R.id.widget_baby_name, context.getString(R.string.no_baby));
			views.setTextViewText(R.id.widget_baby_age, "");
			return;
		}
		views.setTextViewText(R.id.widget_baby_name, getBabyName(baby));
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(baby.getBirthDate());
		// The age text carries HTML markup, so it is turned into styled text. The age is measured
		// at draw time and only moves on when the widget is redrawn.
		views.setTextViewText(R.id.widget_baby_age, Html.fromHtml(PublicFunction
				.getBabyAgeInfo(1, context, birthday, Calendar.getInstance(), 2)));
	}

	/** One line per event type, newest first: "<type>: <time> ago". */
	private static String getLatestEventsText(EventStatusInfo[] events, int lines,
			Context context) {
		List<Event> latest = new ArrayList<Event>();
		if (events != null) {
			for (int i = 0; i < events.length; i++) {
				if (events[i] == null) {
					continue;
				}
				// A running event is preferred over the last finished one of its type.
				Event event = events[i].getNowEvent() != null ? events[i].getNowEvent()
						: events[i].getLastEvent();
				if (event == null) {
					continue;
				}
				// Insertion by start time, newest first; when two start times are equal the
				// earlier entry stays ahead, because >= moves the new event past it.
				int position = 0;
				while (position < latest.size()
						&& latest.get(position).getStartTime() >= event.getStartTime()) {
					position++;
				}
				latest.add(position, event);
			}
		}
		if (latest.isEmpty()) {
			return context.getString(R.string.click_to_add_event);
		}
		StringBuilder text = new StringBuilder();
		long now = System.currentTimeMillis();
		// Only the newest entries are shown: three lines for the big widget, one for the little.
		for (int i = 0; i < latest.size() && i < lines; i++) {
			Event event = latest.get(i);
			if (i > 0) {
				text.append("\n");
			}
			// Elapsed time is measured from the event's start, for running events too;
			// milliseconds become whole seconds before formatting.
			text.append(Events.getLocalEventTypeName(context, event.getEventType()))
					.append(": ")
					.append(PublicFunction.getBtnDurationTxtDayHourMin(
							TimeFormatter.longMiliSecond2Second(now - event.getStartTime()),
							context))
					.append(" ").append(context.getString(R.string.ago));
		}
		return text.toString();
	}

	/**
	 * The first entry of the type decides; its now event is null when nothing of that type is
	 * running.
	 */
	private static Event getRunningEvent(EventStatusInfo[] events, EventType type) {
		if (events == null || type == null) {
			return null;
		}
		for (int i = 0; i < events.length; i++) {
			if (events[i] != null && events[i].getEventType() == type) {
				return events[i].getNowEvent();
			}
		}
		return null;
	}

	/** The baby's own photo scaled down, or the default avatar when there is none. */
	public static Bitmap getBabyPhoto(BabyInfo baby, Context context) {
		Bitmap photo = null;
		if (baby != null && baby.getImgUri() != null && new File(baby.getImgUri()).exists()) {
			photo = decodeScaledFile(baby.getImgUri(), PHOTO_SIZE);
		}
		if (photo == null) {
			photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
		}
		// The result is always a PHOTO_SIZE square, stretched if the source is not square.
		return Bitmap.createScaledBitmap(photo, PHOTO_SIZE, PHOTO_SIZE, true);
	}

	private static Bitmap decodeScaledFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Picks the largest power-of-two sample that keeps both sides at least size. A 2000×1500
		// file with size 240 stops at 4, since 1500/8 = 187 < 240, and decodes to 500×375. An
		// unreadable file leaves the sample at 1, and the decode returns null.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		// Fresh options so inJustDecodeBounds is off and the pixels are actually decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the width: 15 px for a 120 px photo.
		float roundPx = bitmap.getWidth() / 8f;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the photo's pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static String getBabyName(BabyInfo baby) {
		if (baby == null || baby.getBabyName() == null) {
			return "";
		}
		return baby.getBabyName();
	}

	/**
	 * Inverse of getIntArrayByString, in the ShortcutsSort format read above: {3, 1, 0} becomes
	 * "3,1,0".
	 */
	public static String getStringByIntArray(int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(",");
			}
			text.append(values[i]);
		}
		return text.toString();
	}

	public static int[] getIntArrayByString(String s) {
		// Spaces around parts are trimmed; an empty or non-numeric part, including an entirely
		// empty string, throws NumberFormatException.
		String[] parts = s.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}
}
