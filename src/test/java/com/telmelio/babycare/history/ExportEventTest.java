/*
 * Drives ExportEventActivity as it writes event, growth and diary CSV files to a folder picked
 * through the document-tree picker, which `TestFolderProvider` backs with a temporary directory.
 * Each test calls `openExport` first: it sets up the provider's folder, adds one growth record and
 * starts the activity. `read` finds a written file by its name, made of baby name, kind and a
 * start-to-end date range, and parses it with opencsv. When `export_location_uri` is saved
 * beforehand the picker is skipped, and a `feed_unit` of 1 switches feed amounts to ounces.
 */
package com.telmelio.babycare.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.telmelio.babycare.activity.ExportEventActivity;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycareplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportEventTest extends HistoryTestBase {
	/**
	 * JUnit creates a new temporary directory for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private ExportEventActivity export;

	private void openExport() throws Exception {
		// The provider's static folder is set before the provider is registered under its
		// authority.
		TestFolderProvider.folder = temporaryFolder.newFolder("Exports");
		Robolectric.setupContentProvider(TestFolderProvider.class, TestFolderProvider.AUTHORITY);
		// Adds the single growth row the tests read back: a weight of 5.5 with the note
		// "check-up", at 8 h into today.
		data.insertLifeRecord(new LifeRecord(0, babyId, today + 8 * HOUR, today, 5.5f, 0, 0, "check-up"));
		export = Robolectric.buildActivity(ExportEventActivity.class, new Intent(app, ExportEventActivity.class)
				.putExtra("babyId", babyId)).setup().get();
		// Lets work posted by the activity's setup finish before the test clicks anything.
		idle();
	}

	private List<String[]> read(String kind) throws Exception {
		// The file name's range uses a two-digit-year pattern and runs from the baby's birth date
		// to today, the range the screen shows by default, giving names like
		// `Mia_event_<birth>_<today>.csv`.
		String range = new SimpleDateFormat("yy-MM-dd").format(new Date(data.getBabyInfoByID(babyId).getBirthDate())) + "_"
				+ new SimpleDateFormat("yy-MM-dd").format(new Date(today));
		File file = new File(TestFolderProvider.folder, "Mia_" + kind + "_" + range + ".csv");
		assertTrue(file.getName(), file.exists());
		try (CSVReader reader = new CSVReader(new FileReader(file))) {
			return reader.readAll();
		}
	}

	@Test
	public void exportWithoutFolderGetsItsMessageThenExportsToThePickedFolderAndShares() throws Exception {
		openExport();
		// no folder saved yet: the folder picker opens at once, and exporting asks for a folder
		Intent picker = shadowOf(export).getNextStartedActivity();
		// With no saved folder, the activity starts the document-tree picker on its own as it
		// opens.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		export.findViewById(R.id.chk_event).performClick();
		export.findViewById(R.id.btn_confirm).performClick();
		assertTrue(ShadowToast.showedToast("Please browse and select an export folder first"));
		// Confirming without a folder writes nothing to the directory.
		assertEquals(0, TestFolderProvider.folder.list().length);

		// Returning the provider's tree uri as the picker's result saves that folder, and the path
		// field shows its name, "Exports".
		shadowOf(export).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestFolderProvider.treeUri()));
		assertEquals("Exports", ((EditText) export.findViewById(R.id.edittext_show_path)).getText().toString());
		// The event box is still ticked from before, so this export writes all three kinds.
		export.findViewById(R.id.chk_growth).performClick();
		export.findViewById(R.id.chk_diary).performClick();
		export.findViewById(R.id.btn_confirm).performClick();
		idle();

		List<String[]> events = read("event");
		// The event file has a header whose first cell is "Baby", followed by seven event rows;
		// each row starts with the baby's name and has the type name in column 2.
		assertEquals(8, events.size());
		assertEquals("Baby", events.get(0)[0]);
		assertEquals("Breastfeed", events.get(1)[2]);
		assertEquals("Mia", events.get(1)[0]);
		List<String[]> growth = read("growth");
		// A header plus the one record added by `openExport`.
		assertEquals(2, growth.size());
		assertTrue(growth.get(1)[3], growth.get(1)[3].startsWith("5.5"));
		List<String[]> diary = read("diary");
		assertEquals("First smile", diary.get(1)[2]);

		// Sharing wraps an `ACTION_SEND_MULTIPLE` with all three files in a chooser, and the
		// folder still holds exactly the three exported files.
		export.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(export).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, files.size());
		assertEquals(3, TestFolderProvider.folder.list().length);
	}

	@Test
	public void csvRowsConvertUnitsAndLeaveMomentsWithoutEnd() throws Exception {
		// Saving the folder uri up front skips the picker; the `feed_unit` of 1 makes the bottle
		// amount come out in ounces.
		prefs.edit().putInt("feed_unit", 1).putString("export_location_uri", TestFolderProvider.treeUri().toString()).commit();
		openExport();
		// This note is stored after the activity opened and still shows up in the diary file, so
		// the data is read when export is confirmed.
		data.insertBabyNote(new BabyDiary(0, babyId, (byte) EventType.DIARY.ordinal(), yesterday + HOUR, yesterday,
				"Rolled over", (byte) 1, "Rolling", null, (byte) 0, null, null, yesterday + HOUR));
		export.findViewById(R.id.chk_event).performClick();
		export.findViewById(R.id.chk_growth).performClick();
		export.findViewById(R.id.chk_diary).performClick();
		export.findViewById(R.id.btn_confirm).performClick();

		List<String[]> events = read("event");
		String[] diaper = events.get(2);
		assertEquals("Diaper", diaper[2]);
		assertEquals("Poo", diaper[3].trim());
		// A diaper is a moment, so its end and duration columns stay empty.
		assertEquals("", diaper[5]);
		assertEquals("", diaper[6]);
		String[] bottle = events.get(4);
		assertEquals("Bottle", bottle[2]);
		// The duration is written as hours:minutes, and the amount is converted to ounces with two
		// decimals, with the unit in its own column.
		assertEquals("0:15", bottle[6]);
		assertEquals("4.06", bottle[8]);
		assertEquals("oz", bottle[9]);
		String[] growth = read("growth").get(1);
		// Column 4 shows "n/a" for this record instead of a number.
		assertEquals("n/a", growth[4]);
		assertEquals("check-up", growth[6]);
		List<String[]> diary = read("diary");
		// Diary rows are ordered with yesterday's note first; the byte flag 1 shows as "Yes" with
		// its text in column 5, and 0 shows as "No" with that column empty.
		assertEquals(Arrays.asList("Rolled over", "Yes", "Rolling"), Arrays.asList(diary.get(1)[2], diary.get(1)[4], diary.get(1)[5]));
		assertEquals(Arrays.asList("First smile", "No", ""), Arrays.asList(diary.get(2)[2], diary.get(2)[4], diary.get(2)[5]));
	}

	@Test
	public void anEndBeforeTheStartIsRefusedAndTheExportKeepsTheShownRange() throws Exception {
		prefs.edit().putString("export_location_uri", TestFolderProvider.treeUri().toString()).commit();
		openExport();
		export.findViewById(R.id.btn_end_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets an end date long before the baby's birth, which is the start of the range.
		picker.updateDate(2000, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("The end time must be later than the start time"));
		export.findViewById(R.id.chk_event).performClick();
		export.findViewById(R.id.btn_confirm).performClick();
		// The rejected end date is not applied, so the export covers the full default range: again
		// a header plus seven rows.
		assertEquals(8, read("event").size());
	}

	@Test
	public void exportThatWritesNoFileShowsNoSuccess() throws Exception {
		prefs.edit().putString("export_location_uri", TestFolderProvider.treeUri().toString()).commit();
		openExport();
		// nothing checked
		export.findViewById(R.id.btn_confirm).performClick();
		// With no kind ticked, no file is written and no success toast is shown.
		assertFalse(ShadowToast.showedToast("Success"));
		// the saved folder was removed
		assertTrue(TestFolderProvider.folder.delete());
		export.findViewById(R.id.chk_event).performClick();
		export.findViewById(R.id.btn_confirm).performClick();
		// Creating the file fails once the folder is gone, and that failure also shows no success
		// toast.
		assertTrue(ShadowToast.showedToast("Failed to create file"));
		assertFalse(ShadowToast.showedToast("Success"));
	}
}
