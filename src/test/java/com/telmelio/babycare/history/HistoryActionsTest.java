/*
 * Drives the History screen's menu and dialog actions under Robolectric: filtering, sorting,
 * hiding statistics, sharing the day as an image, picking a day, and editing or deleting rows.
 * Each dialog is fetched with `ShadowDialog.getLatestDialog`, driven through `clickItem` and
 * `press`, and left to settle with `idle` so that lists and preferences reflect the change before
 * they are checked. Pager page 1 holds the chosen day's list, and `rows(list(history, 1))` gives
 * its row texts. The filter is kept as a bitmask under `FilterDialog.FILTER_VALUE` and the sort
 * choice under `eventSortByTag`.
 */
package com.telmelio.babycare.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.NoteEdit;
import com.telmelio.babycare.dialog.FilterDialog;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.HistoryDataFactory;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryActionsTest extends HistoryTestBase {

	private static void clickItem(AlertDialog dialog, int position) {
		ListView items = dialog.getListView();
		// Taps an item in the dialog's list through its adapter view, then idles so the dialog's
		// listener has run.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void filterByTypeIsStoredInFilterKeyAndCleared() {
		History history = openHistory(new Intent(app, History.class));
		history.findViewById(R.id.img_filter).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The filter dialog lists 17 record types, one item for each type position.
		assertEquals(17, dialog.getListView().getAdapter().getCount());
		clickItem(dialog, EventType.DIAPER.ordinal());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Each checked type sets bit `1 << ordinal`; diaper is ordinal 2, so its bit gives 4.
		assertEquals(1 << 2, prefs.getInt(FilterDialog.FILTER_VALUE, 0));
		List<String> day = rows(list(history, 1));
		assertEquals(1, day.size());
		assertTrue(day.get(0), day.get(0).endsWith("Diaper"));

		history.findViewById(R.id.img_filter).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Tapping diaper again clears its bit, leaving the mask at 0, and the list goes back to
		// its five rows.
		clickItem(dialog, EventType.DIAPER.ordinal());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, prefs.getInt(FilterDialog.FILTER_VALUE, -1));
		assertEquals(5, rows(list(history, 1)).size());
	}

	@Test
	public void hidingTheDailyStatisticsKeepsThemHiddenOnTheEarlierPage() {
		History history = openHistory(new Intent(app, History.class));
		((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		ListView earlier = list(history, 2);
		// A long press on row 1's statistics text asks whether to hide it, and the positive button
		// confirms.
		earlier.getAdapter().getView(1, null, earlier).findViewById(R.id.expand_text_view).performLongClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The row view is fetched again after the change, so the hidden state is read from a newly
		// built view.
		assertEquals(View.GONE, earlier.getAdapter().getView(1, null, earlier).findViewById(R.id.expand_text_view).getVisibility());
	}

	@Test
	public void sortByTypeIsSavedAsEventSortByTag() {
		History history = openHistory(new Intent(app, History.class));
		shadowOf(history).clickMenuItem(R.id.menu_sort_by);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		clickItem(dialog, 0);
		// The sort dialog is closed with the negative button, and the picked position is already
		// saved as `eventSortByTag`.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, prefs.getInt("eventSortByTag", -1));
		List<String> day = rows(list(history, 1));
		// solid food (type 0), sleep (1), diaper (2), bottle (4)
		assertEquals(Arrays.asList("Solid food", "Sleep", "Diaper", "Bottle"),
				Arrays.asList(name(day.get(1)), name(day.get(2)), name(day.get(3)), name(day.get(4))));

		shadowOf(history).clickMenuItem(R.id.menu_sort_by);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Sort option 3 puts the bottle at the top of the day's list.
		clickItem(dialog, 3);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, prefs.getInt("eventSortByTag", -1));
		assertEquals("Bottle", name(rows(list(history, 1)).get(1)));
	}

	private static String name(String row) {
		// Drops the text up to and including the first space, so "12:00 Solid food" gives "Solid
		// food".
		return row.substring(row.indexOf(' ') + 1);
	}

	@Test
	public void shareWritesTheDayAsPngOfferedThroughTheFileProvider() {
		Bitmap image = share(openHistory(new Intent(app, History.class)));
		// The shared image is 720 pixels wide, and its height grows with the number of rows.
		assertEquals(720, image.getWidth());
		assertTrue(image.getHeight() > 100);
	}

	/** Shares the day from the menu and reads back the image offered to the chooser. */
	private Bitmap share(History history) {
		shadowOf(history).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is offered through the app's FileProvider authority, not as a plain file uri.
		assertEquals("com.telmelio.babycareplus.fileprovider", uri.getAuthority());
		// the file behind the FileProvider uri, written to the app's cache
		File png = new File(app.getExternalCacheDir(), uri.getLastPathSegment());
		// Uses the uri and the path as the failure message, so a missing file shows where it was
		// looked for.
		assertTrue(uri + " " + png, png.exists());
		return BitmapFactory.decodeFile(png.getPath());
	}

	@Test
	public void aDayPickedOnTheDayPageIsTheDayOfShareAddAndTheTabTitle() {
		// The controller is kept so the activity can be paused and resumed later, which redraws
		// the tab titles.
		ActivityController<History> controller = Robolectric.buildActivity(History.class,
				new Intent(app, History.class)).setup();
		History history = controller.get();
		idle();
		int todayHeight = share(history).getHeight();
		pickDay(history, yesterday);
		// yesterday's image has three rows, today's five
		assertTrue(share(history).getHeight() < todayHeight);
		shadowOf(history).clickMenuItem(R.id.menu_add_record);
		Intent add = shadowOf(history).getNextStartedActivity();
		// The add-record intent's start time falls on the picked day, as `getDayStart` returns
		// yesterday.
		assertEquals(yesterday, HistoryDataFactory.getDayStart(add.getLongExtra("StartDate", 0)));
		controller.pause().resume();
		idle();
		ViewPager pager = history.findViewById(R.id.pager);
		// History's own title keeps the spaces of its "yyyy- MM -dd" pattern
		assertEquals(new SimpleDateFormat(" MM -dd").format(yesterday), pager.getAdapter().getPageTitle(1).toString());
	}

	@Test
	public void tappingARecordEditsItInItsEditorOrDeletesIt() {
		History history = openHistory(new Intent(app, History.class));
		ListView day = list(history, 1);
		// Today's bottle is shown in row 4, and it is also the first event returned for today.
		int bottleRow = 4;
		day.getAdapter().getView(bottleRow, null, day).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btn_history_edit).performClick();
		Intent editor = shadowOf(history).getNextStartedActivity();
		assertEquals(BottleActivity.class.getName(), editor.getComponent().getClassName());
		Event bottle = data.getEventsInTime(babyId, today, today + DAY).get(0);
		assertEquals(bottle.getEventID(), editor.getIntExtra("id", -1));
		// The editor receives the event's id and `activityId` 2.
		assertEquals(2, editor.getIntExtra("activityId", -1));

		// Delete asks for confirmation; afterwards only that event's id is gone, while the next id
		// remains.
		day.getAdapter().getView(bottleRow, null, day).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_history_delete).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(data.getEventByID(bottle.getEventID()));
		assertNotNull(data.getEventByID(bottle.getEventID() + 1));
	}

	@Test
	public void tappingADiaryRowEditsTheNoteOrDeletesIt() {
		data.insertBabyNote(new BabyDiary(0, babyId, (byte) EventType.DIARY.ordinal(), today + HOUR, today,
				"Rolled over", (byte) 0, "", null, (byte) 0, null, null, today + HOUR));
		History history = openHistory(new Intent(app, History.class));
		ListView day = list(history, 1);
		// A diary row's text starts with "0:" and then the note; its adapter item is a map whose
		// "id" key holds the note's id.
		int noteRow = rows(day).indexOf("0:Rolled over");
		int noteId = Integer.parseInt(((Map<?, ?>) day.getAdapter().getItem(noteRow)).get("id").toString());
		assertEquals("Rolled over", data.getBabyNoteByID(noteId).getNote());
		day.getAdapter().getView(noteRow, null, day).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_history_edit).performClick();
		Intent editor = shadowOf(history).getNextStartedActivity();
		assertEquals(NoteEdit.class.getName(), editor.getComponent().getClassName());
		// The edit button opens `NoteEdit` with the note's id under `NOTE_ID`.
		assertEquals(noteId, editor.getIntExtra(BabyCarePlus.NOTE_ID, -1));

		day.getAdapter().getView(noteRow, null, day).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_history_delete).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Deleting and confirming removes the note from storage.
		assertNull(data.getBabyNoteByID(noteId));
	}
}
