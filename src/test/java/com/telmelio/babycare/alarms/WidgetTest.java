/*
 * Places widgets through the shadow AppWidgetManager, runs their config activities through
 * configure, and then reads the views rendered for each widget id along with preferences keyed by
 * that id. The widgets field is reset before each test. configure mirrors the two ways a config
 * screen opens: without an extra for a new widget, or with the type UPDATE for an existing one,
 * and it can also select a baby by spinner position. Refreshing is checked both after an editor
 * saves an event and through BabyWidgetRefreshService's run-time receiver, whose count is compared
 * before, during and after the service's life.
 */
package com.telmelio.babycare.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmelio.babycare.activity.BabyLittleWidgetConfig;
import com.telmelio.babycare.activity.BabyWidgetConfig;
import com.telmelio.babycare.activity.DiaperActivity;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyLittleWidgetProvider;
import com.telmelio.babycareplus.widget.BabyPhotoWidgetProvider;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;
import com.telmelio.babycareplus.widget.BabyWidgetRefreshService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The widget jobs: placing the big, little and photo widgets, editing one, refreshing after a new
 * event, and placing one with no baby.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AlarmsTestBase {

	private ShadowAppWidgetManager widgets;

	@Before
	public void setUpWidgets() {
		// Taken from the app's AppWidgetManager before each test, so every test starts from the
		// widgets it creates itself.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@Test
	public void bigWidgetShowsTheChosenBabyAndOpensItsShortcuts() {
		addBaby("Mia", 30);
		int leo = addBaby("Leo", 60);
		// The app's current baby is set to ID 1 while the config screen picks position 1, Leo, so
		// the widget must follow the choice made in the config screen, not the current baby.
		prefs.edit().putInt(BabyCarePlus.BABY_ID, 1).commit();
		int widget = widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget);

		Activity config = configure(BabyWidgetConfig.class, widget, false, 1);
		// shortcut 1: the fourth entry, diaper
		((Spinner) config.findViewById(R.id.shortcutSpinner1)).setSelection(3);
		idle();
		config.findViewById(R.id.buttonWidgetSave).performClick();
		// A config screen has to finish with RESULT_OK and the widget id in its result, or the
		// launcher drops the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widget, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		View view = widgets.getViewFor(widget);
		assertEquals("Leo", text(view, R.id.widget_baby_name));
		// The chosen baby is stored under the key made from the prefix and this widget's id.
		assertEquals(leo, prefs.getInt("TheSelectedBabyIDToWidget" + widget, -1));
		// The first and the eighth shortcut slots must both hold an image.
		for (int id : new int[] { R.id.imageShortcuts1, R.id.imageShortcuts8 }) {
			assertNotNull(((ImageView) view.findViewById(id)).getDrawable());
		}

		// Clicking the rendered view fires its PendingIntent; the shadow records the started
		// activity instead of running it.
		view.findViewById(R.id.imageShortcuts1).performClick();
		Intent shortcut = shadowOf(app).getNextStartedActivity();
		assertEquals(DiaperActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(widget, shortcut.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The editor takes the widget's baby as the current one.
		Robolectric.buildActivity(DiaperActivity.class, shortcut).setup();
		// Building the editor from the shortcut intent switches the app's current baby to Leo.
		assertEquals(leo, prefs.getInt(BabyCarePlus.BABY_ID, -1));
	}

	@Test
	public void littleWidgetHasFourShortcutsAndPhotoWidgetShowsTheBaby() {
		addBaby("Mia", 30);
		int little = widgets.createWidget(BabyLittleWidgetProvider.class, R.layout.babycare_little_widget);
		Activity config = configure(BabyLittleWidgetConfig.class, little, false, 0);
		// The little widget's config screen hides the fifth shortcut spinner, leaving four.
		assertEquals(View.GONE, config.findViewById(R.id.shortcutSpinner5).getVisibility());
		config.findViewById(R.id.buttonWidgetSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// The little widget is stored with type 1 under the widget's own key.
		assertEquals(1, prefs.getInt("WidgetType" + little, -1));

		View view = widgets.getViewFor(little);
		assertEquals("Mia", text(view, R.id.widget_baby_name));
		assertNotNull(((ImageView) view.findViewById(R.id.imageShortcuts4)).getDrawable());
		// The little layout has no fifth shortcut view at all.
		assertEquals(null, view.findViewById(R.id.imageShortcuts5));
		view.findViewById(R.id.imageShortcuts3).performClick();
		assertEquals(SleepActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The photo widget is drawn without a config screen and shows Mia, the only baby.
		int photo = widgets.createWidget(BabyPhotoWidgetProvider.class, R.layout.babycare_avatar_widget);
		View photoView = widgets.getViewFor(photo);
		assertEquals("Mia", text(photoView, R.id.widget_baby_name));
		assertTrue(text(photoView, R.id.widget_baby_age).length() > 0);
		assertNotNull(((ImageView) photoView.findViewById(R.id.widget_photo)).getDrawable());
	}

	@Test
	public void editingAWidgetChangesItsBaby() {
		addBaby("Mia", 30);
		addBaby("Leo", 60);
		int widget = widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget);
		// The widget is first saved with position 0 (Mia), then reopened as an update with
		// position 1 (Leo).
		configure(BabyWidgetConfig.class, widget, false, 0).findViewById(R.id.buttonWidgetSave).performClick();
		assertEquals("Mia", text(widgets.getViewFor(widget), R.id.widget_baby_name));

		Activity edit = configure(BabyWidgetConfig.class, widget, true, 1);
		edit.findViewById(R.id.buttonWidgetSave).performClick();
		assertEquals("Leo", text(widgets.getViewFor(widget), R.id.widget_baby_name));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void savingSeveralWidgetsStartsOneRefreshTimerPerSize() {
		addBaby("Mia", 30);
		// Timer threads may outlive earlier tests, so only the increase from this baseline is
		// checked.
		int before = timerThreads();
		for (int i = 0; i < 2; i++) {
			Activity big = configure(BabyWidgetConfig.class,
					widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget), false, 0);
			big.findViewById(R.id.buttonWidgetSave).performClick();
			Activity little = configure(BabyLittleWidgetConfig.class,
					widgets.createWidget(BabyLittleWidgetProvider.class, R.layout.babycare_little_widget), false, 0);
			little.findViewById(R.id.buttonWidgetSave).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(big).getResultCode());
			assertTrue(big.isFinishing() && little.isFinishing());
		}
		// Four saves, two widgets of each size, may add at most two timer threads: one per size,
		// not one per widget.
		assertTrue(timerThreads() - before <= 2);
	}

	@Test
	public void savedEventRefreshesTheWidgets() {
		addBaby("Mia", 30);
		int widget = widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget);
		// Before any event the widget shows the prompt to add one.
		assertEquals(app.getString(R.string.click_to_add_event), text(widgets.getViewFor(widget), R.id.widget_latest_events));

		Intent intent = new Intent(app, DiaperActivity.class).putExtra("id", -1).putExtra("activityId", 1);
		Activity diaper = Robolectric.buildActivity(DiaperActivity.class, intent).setup().get();
		// OK saves the event; idle runs the queued work that redraws the widget.
		diaper.findViewById(R.id.button_ok).performClick();
		idle();

		String latest = text(widgets.getViewFor(widget), R.id.widget_latest_events);
		// The actual text is passed as the failure message, so a mismatch shows what the widget
		// displayed.
		assertTrue(latest, latest.startsWith(com.telmelio.babycare.provider.Events.getLocalEventTypeName(app,
				EventType.DIAPER)));
	}

	@Test
	public void refreshServiceRunsInTheForegroundAndTakesTheEditorsBroadcast() {
		addBaby("Mia", 30);
		int widget = widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget);
		// The broadcast an editor sends after saving, without a component: from API 26 only a
		// receiver registered at run time gets it, and the service registers one.
		Intent refresh = new Intent(BabyWidgetProvider.REFRESH_ACTION);
		// Baseline count of receivers that match the refresh action before the service runs.
		int receivers = shadowOf(app).getReceiversForIntent(refresh).size();
		ServiceController<BabyWidgetRefreshService> service = Robolectric
				.buildService(BabyWidgetRefreshService.class).create().startCommand(0, 1);
		// The service must have posted a foreground notification once started.
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		assertEquals(receivers + 1, shadowOf(app).getReceiversForIntent(refresh).size());

		// The stored baby is renamed, so the widget can show "Mila" only if the receiver redraws
		// it from stored data.
		data.updateBabyInfo(renamed(data.getBabyInfoByID(1), "Mila"));
		app.sendBroadcast(refresh);
		idle();
		assertEquals("Mila", text(widgets.getViewFor(widget), R.id.widget_baby_name));
		service.destroy();
		// Destroying the service must unregister its receiver, bringing the count back to the
		// baseline.
		assertEquals(receivers, shadowOf(app).getReceiversForIntent(refresh).size());
	}

	@Test
	public void noBabyGivesThePrompt() {
		int widget = widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget);
		// A position of -1 leaves the baby spinner untouched, as there is no baby to choose.
		Activity config = configure(BabyWidgetConfig.class, widget, false, -1);
		config.findViewById(R.id.buttonWidgetSave).performClick();
		assertEquals(app.getString(R.string.no_baby_prompt_of_widget), ShadowToast.getTextOfLatestToast());
		// With no baby the config screen cancels, and the widget keeps the no_baby text.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertEquals(app.getString(R.string.no_baby), text(widgets.getViewFor(widget), R.id.widget_baby_name));
	}

	/** Opens a config screen as the home screen (create) or the widget's edit button (update). */
	private <T extends Activity> T configure(Class<T> screen, int widget, boolean update, int babyPosition) {
		// The widget id goes in the extra every config screen reads; update adds the type UPDATE
		// that marks an edit.
		Intent intent = new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		if (update) {
			intent.putExtra("type", "UPDATE");
		}
		T config = Robolectric.buildActivity(screen, intent).setup().get();
		// Idling after setup and after the selection lets the spinner's listeners run before the
		// caller clicks save.
		idle();
		if (babyPosition >= 0) {
			((Spinner) config.findViewById(R.id.spinnerSelectBaby)).setSelection(babyPosition);
			idle();
		}
		return config;
	}

	/**
	 * Builds a new BabyInfo that keeps the ID, birth date, gender and create time of the given
	 * baby under the new name; every other argument is a fixed value.
	 */
	private static BabyInfo renamed(BabyInfo baby, String name) {
		return new BabyInfo(baby.getBabyID(), name, baby.getBirthDate(), baby.getGender(), baby.getCreateTime(),
				baby.getCreateTime(), null, 0, 0, "", null, null, null, RecordStatus.NORMAL, 0);
	}

	/**
	 * Counts live threads whose names start with "Timer-", the default name of java.util.Timer
	 * threads.
	 */
	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
