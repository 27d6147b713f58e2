/*
 * Drives BottleActivity through the shared EditorTestSupport helpers: open the editor, click views
 * and fill dialogs, then check the stored event and the next screen started. One test covers basic
 * mode (type and amount). The other covers timed mode, where taps on the duration button write a
 * running or paused row at once. The "currentMode" preference is written by the mode checkbox and
 * read by later openings of the editor.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Job 3: a bottle in basic mode (type and amount) and in timed mode (start, pause, paused
 * minutes, finish), and "use this mode by default".
 */
@RunWith(RobolectricTestRunner.class)
public class BottleEditorTest extends EditorTestSupport {

	@Test
	public void basicModeStoresTypeAndAmountWithoutEnd() {
		// -1 opens a new record and 1 opens from the main list; a new editor starts in basic mode
		// while currentMode is 0.
		Activity bottle = open(BottleActivity.class, -1, 1, null);
		assertTrue(((RadioButton) bottle.findViewById(R.id.radiobutton_basic_mode)).isChecked());
		click(bottle, R.id.button_sub_type);
		// Dialog choice 2 shows the water label but is stored as sub-type 3.
		chooseInDialog(2);
		assertEquals(app.getString(R.string.water), text(bottle, R.id.button_sub_type));
		click(bottle, R.id.btn_liquid_value);
		typeInDialog("120");
		click(bottle, R.id.btn_bottle_ok);

		Event saved = lastEvent();
		assertEquals(EventType.BOTTLE, saved.getEventType());
		assertEquals(EventStatus.HAPPENDED_LASTEST, saved.getEventStatus());
		assertEquals(3, saved.getSubType());
		assertEquals(120f, saved.getAmount(), 0.001f);
		// A basic-mode bottle is stored finished with an end time of 0.
		assertEquals(0, saved.getEndTime());
		assertEquals(BabyCareMain.class, nextStarted(bottle));
		assertTrue(mainListRecord(EventType.BOTTLE).contains("120"));
	}

	@Test
	public void timedModeRunsPausesAndBecomesTheDefault() {
		Activity bottle = open(BottleActivity.class, -1, 1, null);
		click(bottle, R.id.radiobutton_advanced_mode);
		// Ticking the checkbox writes currentMode = 1 at once, before any save.
		click(bottle, R.id.check_choose_mode);
		assertEquals(1, prefs.getInt("currentMode", 0));
		click(bottle, R.id.btn_liquid_value);
		typeInDialog("90");
		Calendar start = minutesAgo(30);
		pickDateTime(bottle, R.id.button_start_date_picker, R.id.button_start_time_picker, start);

		// The first tap starts the timer and inserts a HAPPENDING row, read by the highest id; the
		// second tap pauses that same row.
		click(bottle, R.id.btn_duration_time_show);
		int id = data.getMaxEventId();
		assertEquals(EventStatus.HAPPENDING, data.getEventByID(id).getEventStatus());
		click(bottle, R.id.btn_duration_time_show);
		assertEquals(EventStatus.HAPPENDING_PAUSE, data.getEventByID(id).getEventStatus());
		// Five paused minutes are set by hand, so the stored duration is the span less 5 minutes.
		// For example, a start 30 minutes ago and an end now give 25 minutes.
		setPausedMinutes(bottle, 5);
		click(bottle, R.id.button_finish);
		click(bottle, R.id.button_ok);

		Event saved = data.getEventByID(id);
		assertEquals(EventStatus.HAPPENDED_LASTEST, saved.getEventStatus());
		assertEquals(90f, saved.getAmount(), 0.001f);
		assertEquals(start.getTimeInMillis(), saved.getStartTime());
		assertNotEquals(0, saved.getEndTime());
		assertEquals(saved.getEndTime() - saved.getStartTime() - 5 * MIN, saved.getDuration());

		// Because currentMode is now 1, a fresh editor opens in advanced mode with the duration
		// block shown.
		Activity next = open(BottleActivity.class, -1, 1, null);
		assertTrue(((RadioButton) next.findViewById(R.id.radiobutton_advanced_mode)).isChecked());
		assertEquals(View.VISIBLE, next.findViewById(R.id.relative_layout_duration_info).getVisibility());
	}

	@Test
	public void openingARunningBottleKeepsTheDefaultMode() {
		// Opening a record that is already running shows advanced mode, but neither ticks the
		// checkbox nor changes currentMode, which stays 0.
		int id = insert(EventType.BOTTLE, EventStatus.HAPPENDING, minutesAgo(10).getTimeInMillis(), 0, 0, 1, "");
		Activity bottle = open(BottleActivity.class, id, 1, null);
		assertTrue(((RadioButton) bottle.findViewById(R.id.radiobutton_advanced_mode)).isChecked());
		assertFalse(((CheckBox) bottle.findViewById(R.id.check_choose_mode)).isChecked());
		assertEquals(0, prefs.getInt("currentMode", 0));
	}
}
