/*
 * Drives the AddRecorder voice-memo screen under Robolectric and checks both what it stores and
 * which screen it starts next. setUp gives each test a fresh database with one current baby, the
 * permissions, camera and mounted storage from Support, a media player whose every source lasts
 * 3000 ms, and a fixed start time. open builds the activity with that start time and, when
 * nonzero, an activityId. One test registers free space and walks through record, play, note,
 * share and save; the other registers none and checks that recording never starts while saving
 * still works.
 */
package com.telmelio.babycare.babies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmelio.babycare.activity.AddRecorder;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;
import java.util.List;

/**
 * Voice memos in AddRecorder, the VoiceRecordActivity editor that AddEventActivity and AddPhoto
 * open: record, play, note, share and save, with the free-space check.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMemoTest {
	private DataCenter dc;
	private final Calendar day = Calendar.getInstance();

	@Before
	public void setUp() {
		dc = Support.dataCenter();
		// The baby is made current through the shared preferences, so the memo saved later is
		// filed under it.
		Support.setCurrentBaby(Support.addBaby(dc, "Mia", 100));
		Support.grantPictureAccess();
		// every sample plays for 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Calendar.set leaves the milliseconds from getInstance in place, which is why the saved
		// start time is compared in whole minutes below.
		day.set(2024, Calendar.JULY, 4, 18, 30, 0);
	}

	private AddRecorder open(int activityId) {
		Intent intent = new Intent(Support.app(), AddRecorder.class).putExtra("StartDate", day.getTimeInMillis());
		// An activityId of 0 leaves the extra out; the second test relies on this, and saving then
		// leads to BabyCareMain rather than History.
		if (activityId != 0) {
			intent.putExtra("activityId", activityId);
		}
		return Robolectric.buildActivity(AddRecorder.class, intent).setup().get();
	}

	private static int icon(AddRecorder a, int buttonId) {
		// Reads the resource id the button's current drawable was created from, so the icon state
		// can be compared with R.drawable values.
		return shadowOf(((ImageButton) a.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void recordPlayShareAndSaveAVoiceMemoWithANote() {
		// The arguments are block count, free blocks and available blocks; 50000 available blocks
		// pass the recorder's free-space check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		AddRecorder a = open(2);
		// The first click starts recording and turns the icon into stop; the second click stops
		// it, after which the record button is hidden and play is shown.
		a.findViewById(R.id.img_btn_record).performClick();
		assertEquals(R.drawable.ic_btn_stop, icon(a, R.id.img_btn_record));
		a.findViewById(R.id.img_btn_record).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.img_btn_record).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_btn_play_record).getVisibility());

		a.findViewById(R.id.img_btn_play_record).performClick();
		assertEquals(R.drawable.ic_btn_pause, icon(a, R.id.img_btn_play_record));
		a.findViewById(R.id.img_btn_stop_play).performClick();
		assertEquals(R.drawable.ic_btn_play, icon(a, R.id.img_btn_play_record));

		((EditText) a.findViewById(R.id.edit_record_note)).setText("first laugh");
		a.findViewById(R.id.btn_editrecord_share).performClick();
		// Sharing starts a chooser, and the ACTION_SEND intent with the note text travels inside
		// it as EXTRA_INTENT.
		Intent chooser = shadowOf(Support.app()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("first laugh"));
		a.findViewById(R.id.btn_editrecord_ok).performClick();

		// one VOICERECORD event on the chosen day, with its sample in the day's gallery list
		List<String> memos = History.getPhotoUrisAndIdInDay(day, dc);
		assertEquals(1, memos.size());
		// Each entry of the day's list begins with the event id, followed by a comma.
		Event memo = dc.getEventByID(Integer.parseInt(memos.get(0).split(",")[0]));
		assertEquals(EnumManager.EventType.VOICERECORD, memo.getEventType());
		assertEquals("first laugh", memo.getNote());
		assertEquals(day.getTimeInMillis() / 60000, memo.getStartTime() / 60000);
		assertTrue(memos.get(0).contains("/BabyCareData/record/"));
		// opened from the event picker (activityId 2), saving returns to History
		assertEquals(History.class.getName(),
				shadowOf(Support.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fullStorageKeepsTheRecorderFromStarting() {
		// Zero free and available blocks make the free-space check fail before the recorder
		// starts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		AddRecorder a = open(0);
		a.findViewById(R.id.img_btn_record).performClick();
		assertEquals(R.drawable.ic_btn_record, icon(a, R.id.img_btn_record));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_btn_record).getVisibility());
		// the time text tells the user why
		assertEquals(a.getString(R.string.storage_is_full),
				((TextView) a.findViewById(R.id.text_record_time)).getText().toString());
		a.findViewById(R.id.btn_editrecord_ok).performClick();
		// the memo is saved without a sample, so the day's list has none
		assertTrue(History.getPhotoUrisAndIdInDay(day, dc).isEmpty());
		assertEquals(BabyCareMain.class.getName(),
				shadowOf(Support.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
