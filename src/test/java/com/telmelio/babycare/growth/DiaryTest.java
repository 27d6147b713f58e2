/*
 * Drives the diary screens under Robolectric the way a user would: DiaryBook starts NoteEdit
 * through intents, the test saves notes in the editor, and then reopens the book to check paging,
 * search, editing, sharing and deletion. Each check is made against both the list adapter and the
 * DataCenter store. Notes are seeded through the editor and also straight through insertBabyNote,
 * each one a day older than the last, so the newest-first order is known in advance. Paging is
 * triggered by calling the list's scroll listener, fetched by reflection, and settle() then waits
 * for the load to finish.
 */
package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.telmelio.babycare.activity.DiaryBook;
import com.telmelio.babycare.activity.NoteEdit;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * J33 and J56: notes written on two days, paged, searched, edited, shared and deleted in the
 * diary book.
 */
public class DiaryTest extends GrowthTestBase {

	@Test
	public void keepADiary() throws Exception {
		// addBaby also writes the new id as the current baby in the preferences, and this happens
		// before any screen opens.
		int baby = addBaby("Mia", System.currentTimeMillis() - 90 * DAY, EnumManager.Gender.GIRL, 0);
		DiaryBook book = open(DiaryBook.class, null);

		// Add: no note today yet, so NoteEdit opens for a new one.
		book.onOptionsItemSelected(new RoboMenuItem(R.id.add_record));
		Intent add = nextStarted(book);
		assertEquals(NoteEdit.class.getName(), add.getComponent().getClassName());
		// A new note is started with -100, while the edit path further down gets the note's own
		// event id.
		assertEquals(-100, add.getIntExtra("noteid", 0));
		NoteEdit edit = (NoteEdit) open(add);
		// The mistake the editor checks: saving an empty note.
		tap(edit, R.id.btn_note_save);
		// Comparing against the string resource keeps the check independent of the test locale.
		assertEquals(app.getString(R.string.write_something), ShadowToast.getTextOfLatestToast());
		// The editor stays open and the count stays 0, so a rejected save stores nothing.
		assertFalse(edit.isFinishing());
		assertEquals(0, dataCenter.getBabyDiaryCount(baby, ""));
		// This note is yesterday's: its date is picked, and it is a milestone.
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add rolls the month and year over, so on the first of a month this gives the
		// last day of the previous month.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		tap(edit, R.id.btnDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and DatePickerDialog.updateDate are both zero-based, so the fields pass
		// straight through.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		answer(picker, DialogInterface.BUTTON_POSITIVE);
		((CheckBox) edit.findViewById(R.id.chk_mile_stone)).setChecked(true);
		type(edit, R.id.edt_mile_stone, "First smile");
		type(edit, R.id.editTextNote, "She smiled at grandma");
		tap(edit, R.id.btn_note_save);
		// Finishing is the sign that the save path was taken rather than the empty-note path.
		assertTrue(edit.isFinishing());

		// Today's note.
		book.onOptionsItemSelected(new RoboMenuItem(R.id.add_record));
		// The date button is not tapped here, so this note keeps today's date.
		edit = (NoteEdit) open(nextStarted(book));
		type(edit, R.id.editTextNote, "Long walk in the park");
		tap(edit, R.id.btn_note_save);
		// The empty string is the filter argument, so this counts every note of the baby.
		assertEquals(2, dataCenter.getBabyDiaryCount(baby, ""));

		// 28 older notes, so the list pages: 25 first, the rest when the end is reached.
		for (int i = 2; i < 30; i++) {
			// The notes are 2 to 29 days old, so they sort after yesterday's note; the same time
			// is used for the start, end and create fields.
			long day = System.currentTimeMillis() - i * DAY;
			dataCenter.insertBabyNote(new BabyDiary(0, baby, (byte) EnumManager.EventType.DIARY.ordinal(), day, day,
					"Note " + i, (byte) 0, "", TimeZone.getDefault().getID(), (byte) 0, null, null, day));
		}
		// The book is reopened so its list loads all 30 stored notes from the start.
		book = open(DiaryBook.class, null);
		ListView list = (ListView) book.findViewById(R.id.diary_book_listview);
		assertEquals(25, list.getAdapter().getCount());
		// mOnScrollListener is AbsListView's private field, so this returns whatever listener the
		// screen installed.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible row 20 plus 5 visible rows reaches the total of 25, which the screen
		// treats as the end of the list. It loads the next page: 25 + 5 = 30.
		scroll.onScroll(list, 20, 5, 25);
		settle();
		assertEquals(30, list.getAdapter().getCount());
		// Newest first: today's note, then yesterday's milestone.
		BabyDiary today = (BabyDiary) list.getAdapter().getItem(0);
		assertEquals("Long walk in the park", today.getNote());
		assertEquals("First smile", ((BabyDiary) list.getAdapter().getItem(1)).getMileStonesContent());

		// Search in the action bar filters the list; clearing it brings every note back.
		SearchView search = find(book.getWindow().getDecorView(), SearchView.class);
		// With submit false only the query text changes. The drop in count after settle shows that
		// the filter follows the typed text.
		search.setQuery("smile", false);
		settle();
		// Only yesterday's note holds "smile", in both its text and its milestone, and it is still
		// counted once.
		assertEquals(1, list.getAdapter().getCount());
		search.setQuery("", false);
		settle();
		assertEquals(30, list.getAdapter().getCount());

		// Edit yesterday's note from its dialog.
		tapRow(list, 1);
		AlertDialog rowDialog = dialog();
		// The dialog's message is read from AlertDialog's internal mAlert.mMessage. It holds the
		// note body, not the milestone.
		assertEquals("She smiled at grandma", ReflectionHelpers.getField(
				ReflectionHelpers.getField(rowDialog, "mAlert"), "mMessage").toString());
		answer(rowDialog, DialogInterface.BUTTON_POSITIVE);
		Intent editIntent = nextStarted(book);
		// The row is read after the tap to get the event id that the edit intent must carry.
		BabyDiary smile = (BabyDiary) list.getAdapter().getItem(1);
		assertEquals(smile.getEventID(), editIntent.getIntExtra("noteid", 0));
		edit = (NoteEdit) open(editIntent);
		assertEquals("She smiled at grandma", text(edit, R.id.editTextNote));
		type(edit, R.id.editTextNote, "She smiled at grandma and laughed");
		tap(edit, R.id.btn_note_save);
		assertEquals("She smiled at grandma and laughed", dataCenter.getBabyNoteByID(smile.getEventID()).getNote());
		// Changing only the text leaves the milestone as it was saved.
		assertEquals("First smile", dataCenter.getBabyNoteByID(smile.getEventID()).getMileStonesContent());

		// Share it as text.
		installShareTarget();
		tapRow(list, 1);
		// On the row dialog, the neutral button is share, positive is edit and negative is delete.
		answer(dialog(), DialogInterface.BUTTON_NEUTRAL);
		Intent share = nextStarted(book);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The expected subject formats createTime with SimpleDateFormat in the default locale and
		// time zone.
		assertEquals("Baby DIARY: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(smile.getCreateTime())),
				share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the note text between two blank lines; the milestone is not part of it.
		assertEquals("\n\nShe smiled at grandma and laughed\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

		// Delete it, after the confirmation.
		tapRow(list, 1);
		answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// The second dialog is the delete confirmation.
		answer(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(dataCenter.getBabyNoteByID(smile.getEventID()));
		assertEquals(29, dataCenter.getBabyDiaryCount(baby, ""));
		assertEquals(29, list.getAdapter().getCount());
		// With yesterday's note gone, today's note stays at row 0 and the two-day-old note moves
		// up to row 1.
		assertEquals("Note 2", ((BabyDiary) list.getAdapter().getItem(1)).getNote());
	}

	@Test
	public void aDiaryDeletedBeforeTheNextPageLeavesNoneOut() throws Exception {
		int baby = addBaby("Mia", System.currentTimeMillis() - 90 * DAY, EnumManager.Gender.GIRL, 0);
		// Note 0 is the newest, so the first page holds Notes 0 to 24 and the store holds 27.
		for (int i = 0; i < 27; i++) {
			long day = System.currentTimeMillis() - i * DAY;
			dataCenter.insertBabyNote(new BabyDiary(0, baby, (byte) EnumManager.EventType.DIARY.ordinal(), day, day,
					"Note " + i, (byte) 0, "", TimeZone.getDefault().getID(), (byte) 0, null, null, day));
		}
		DiaryBook book = open(DiaryBook.class, null);
		ListView list = (ListView) book.findViewById(R.id.diary_book_listview);
		tapRow(list, 0);
		answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// Deleting Note 0 leaves 24 rows and 26 stored notes.
		answer(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(24, list.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// 20 + 4 reaches the new total of 24, which triggers the next page.
		scroll.onScroll(list, 20, 4, 24);
		settle();
		// An offset of 25 in the 26 stored notes would fetch only Note 26. The count of 26, with
		// Note 25 at index 24, shows the page starts right after the rows still listed.
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("Note 25", ((BabyDiary) list.getAdapter().getItem(24)).getNote());
	}

	/**
	 * Searches depth-first in pre-order, starting with the root itself, and returns the first view
	 * of the given type. It returns null if no view matches, and views that are not ViewGroups end
	 * their branch.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
