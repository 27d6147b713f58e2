/*
 * Edits one voice-record event: its start date and time, a note and an audio sample captured
 * through Recorder. onCreate binds the views, attaches three click listeners and then loads the
 * event. That event is a fresh Event when the intent's id is -1, or the stored one from
 * mDataCenter otherwise. The record, play and stop buttons drive the shared mRecorder, and
 * updateViewState picks which buttons show from its state. Share and OK both call saveData, which
 * inserts or updates the event and attaches the sample's file path; OK and cancel then return to
 * the main screen.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.Recorder;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.R;
import com.telmelio.util.Log;

public class VoiceRecordActivity extends BaseEventActivity {

	private Event mRecordEvent;
	private Context mContext;
	private Button mButtonStartDate, mButtonStartTime, mButtonOK, mButtonShare,
			mButtonCancel;
	private EditText mEditTextNote;

	// Voice Record
	private ImageButton mImgBtnRecord, mImgBtnReadyToPlay, mImgBtnStop;
	private Recorder mRecorder;
	private TextView mTextViewEndTimeShow;
	/**
	 * Set when a recording attempt is refused; together with mErrorUiMessage it makes
	 * updateViewState show the reason in the time text while no sample exists.
	 */
	boolean mSampleInterrupted = false;
	String mErrorUiMessage = null;
	private AddRecorder.DiskSpaceCalculator mDiskSpaceCalculator;
	private ProgressBar mProgressBar;

	private EnumManager.EventType mEventType;
	/**
	 * Holds -1 until the event exists in storage; saveData replaces it with the inserted event's
	 * id.
	 */
	private int mEventId;
	private AddRecorder mAddRecorder;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.record_activity_edit);
		// Runs before setListeners and initializeValues, which use the view fields it fills.
		findViews();
		setListeners();
		initializeValues();

	}

	@Override
	protected void findViews() {
		mButtonStartDate = (Button) findViewById(R.id.btn_editrecord_date_picker);
		mButtonStartTime = (Button) findViewById(R.id.btn_editrecord_time_picker);
		mButtonOK = (Button) findViewById(R.id.btn_editrecord_ok);
		mButtonShare = (Button) findViewById(R.id.btn_editrecord_share);
		mButtonCancel = (Button) findViewById(R.id.btn_editrecord_cancel);

		mImgBtnRecord = (ImageButton) findViewById(R.id.img_btn_record);
		mImgBtnReadyToPlay = (ImageButton) findViewById(R.id.img_btn_play_record);
		mImgBtnStop = (ImageButton) findViewById(R.id.img_btn_stop_play);

		mEditTextNote = (EditText) findViewById(R.id.edit_record_note);
		mTextViewEndTimeShow = (TextView) findViewById(R.id.text_record_time);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_show);

	}

	@Override
	protected void setListeners() {
		mButtonStartDate
				.setOnClickListener(mDateAndTimeButtonOnClickListener);
		mButtonStartTime
				.setOnClickListener(mDateAndTimeButtonOnClickListener);
		mButtonOK.setOnClickListener(mBottomButtonOnClickListener);
		mButtonShare.setOnClickListener(mBottomButtonOnClickListener);
		mButtonCancel.setOnClickListener(mBottomButtonOnClickListener);

		mImgBtnRecord.setOnClickListener(mImgButtonRecordOnClickListener);
		mImgBtnReadyToPlay
				.setOnClickListener(mImgButtonRecordOnClickListener);
		mImgBtnStop.setOnClickListener(mImgButtonRecordOnClickListener);

	}

	@Override
	protected void initializeValues() {
		// Runs first because it sets mRecordEvent, which the calendar and view setup both read.
		initGlobalValues();
		setStartAndEndCalendar(mRecordEvent);
		initViewValues();
	}

	@Override
	protected void setStartAndEndCalendar(Event event) {
		// A start time of 0 marks an event with no saved time, so a new record starts at the
		// current moment.
		mStartCalendar
				.setTimeInMillis(mRecordEvent.getStartTime() == 0L ? System
						.currentTimeMillis() : mRecordEvent.getStartTime());
	}

	private void initViewValues() {
		mButtonStartDate.setText(TimeFormatter.getSystemDateFormat(mContext)
				.format(mStartCalendar.getTime()));
		mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(
				0, mIs24HoursFormat, mStartCalendar));
		mEditTextNote.setText(mRecordEvent.getNote());
	}

	private void initGlobalValues() {
		// An absent id reads as -1, the marker for a new event; any other id is loaded from
		// mDataCenter.
		mEventId = getIntent().getExtras().getInt("id", -1);
		if (mEventId == -1) {
			mRecordEvent = new Event();
		} else {
			mRecordEvent = mDataCenter.getEventByID(mEventId);
		}
		mEventType = EnumManager.EventType.VOICERECORD;
		mContext = this;
		mRecorder = new Recorder(this);
		mDiskSpaceCalculator = new AddRecorder.DiskSpaceCalculator();
	}

	private void saveData() {
		mRecordEvent.setBabyID(mBabyId);
		mRecordEvent.setRecordStatus(EnumManager.RecordStatus.NORMAL);
		mRecordEvent.setNote(mEditTextNote.getText().toString());
		mRecordEvent.setEventType(mEventType);
		mRecordEvent.setStartTime(mStartCalendar.getTimeInMillis());
		// The creation time is stamped only on the first insert; an existing event keeps its
		// stored value.
		mRecordEvent
				.setCreateTime(mEventId == -1 ? System.currentTimeMillis()
						: mRecordEvent.getCreateTime());
		mRecordEvent.setUpdateTime(System.currentTimeMillis());
		// This trimmed note replaces the untrimmed one set above, so leading and trailing
		// whitespace is never stored.
		mRecordEvent.setNote(mEditTextNote.getText().toString().trim());
		if (mEventId == -1) {
			mDataCenter.insertEvent(mRecordEvent);
			// a later save (share, then OK) updates this event instead of adding another
			mEventId = mDataCenter.getMaxEventId();
			mRecordEvent.setEventID(mEventId);
		} else {
			mDataCenter.updateEvent(mRecordEvent);
		}
		// the sample's file is kept with the event, so the day's gallery can play it
		if (mRecorder.sampleFile() != null) {
			mDataCenter.saveRecordPath(mEventId, mRecorder.sampleFile().getAbsolutePath());
		}
	}

	View.OnClickListener mDateAndTimeButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_editrecord_date_picker:
				showDatePickerDialog(mButtonStartDate, false);
				break;
			case R.id.btn_editrecord_time_picker:
				showTimePickerDialog(mButtonStartTime, false);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener mBottomButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_editrecord_cancel:
				backToMain(mContext, 1);
				break;
			case R.id.btn_editrecord_share:
				// Saving before sharing gives shareEvent an event whose fields match the screen,
				// and a new event gets its id here.
				saveData();
				PublicFunction.shareEvent(mRecordEvent, mContext, "");
				break;
			case R.id.btn_editrecord_ok:
				saveData();
				backToMain(mContext, 1);
				break;
			default:
				break;
			}
		}
	};

	// Recorder states: 0 idle, 1 recording, 2 playing, 3 playback paused
	View.OnClickListener mImgButtonRecordOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks on disabled buttons are ignored.
			if (!v.isEnabled()) {
				return;
			}

			switch (v.getId()) {
			case R.id.img_btn_record:
				// A tap while idle starts recording only if external storage is mounted and has
				// room, and a tap while recording stops it. In any other state the tap does
				// nothing.
				if (mRecorder.state() == Recorder.IDLE_STATE) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						long miniSdSize = mDiskSpaceCalculator
								.pollDiskSpace();
						// The threshold is 1024 in whatever unit pollDiskSpace returns. A result
						// of 1023 takes the storage-full branch, while 1024 starts recording.
						if (miniSdSize < 1024L) {
							mSampleInterrupted = true;
							mErrorUiMessage = getResources().getString(
									R.string.storage_is_full);
							updateViewState();
						} else {
							mRecorder.startRecording();
						}
					} else {
						mSampleInterrupted = true;
						mErrorUiMessage = getResources().getString(
								R.string.no_sdcard);
						updateViewState();
					}
				} else if (mRecorder.state() == Recorder.RECORDING_STATE) {
					mRecorder.stop();
				}
				break;
			case R.id.img_btn_stop_play:
				Log.e("CLick stop");
				// Stopping also resets the progress bar and the time text to their starting
				// values.
				mRecorder.stopPlayback();
				mProgressBar.setProgress(0);
				mTextViewEndTimeShow.setText("00:00");
				break;
			case R.id.img_btn_play_record:
				// One button cycles playback: idle starts it, playing pauses it, and paused
				// resumes it through startPlayback.
				if (mRecorder.state() == Recorder.IDLE_STATE) {
					// The view is refreshed once playback has begun, so it shows pause and stop.
					mRecorder.startPlayback();
					updateViewState();
				} else if (mRecorder.state() == Recorder.PLAYING_STATE) {
					mRecorder.onPause();
				} else if (mRecorder.state() == Recorder.PAUSE_STATE) {
					mRecorder.startPlayback();
				}
				break;

			default:
				break;
			}
		}

		// Chooses which image buttons are shown, and their icons, from the recorder's current
		// state. It is called after a refused recording and after playback starts from idle.
		private void updateViewState() {
			switch (mRecorder.state()) {
			case Recorder.IDLE_STATE:
				// A sample length of 0 means nothing has been recorded yet, so the record button
				// is shown, with the reason in the time text when a recording was refused.
				// Otherwise the play and stop buttons are shown.
				if (mRecorder.sampleLength() == 0) {
					if (mSampleInterrupted) {
						mTextViewEndTimeShow.setText(mErrorUiMessage);
					}
					setImgButtonsVisible(true);
					mImgBtnRecord.setEnabled(true);
					mImgBtnRecord.setFocusable(true);
					mImgBtnRecord
							.setImageResource(R.drawable.ic_btn_record);
				} else {
					setImgButtonsVisible(false);
					mImgBtnReadyToPlay.setEnabled(true);
					mImgBtnReadyToPlay.setFocusable(true);
					mImgBtnReadyToPlay
							.setImageResource(R.drawable.ic_btn_play);
				}
				break;

			case Recorder.RECORDING_STATE:
				// While recording, the record button stays visible with a stop icon, so the next
				// tap on it ends the recording.
				setImgButtonsVisible(true);
				mImgBtnRecord.setEnabled(true);
				mImgBtnRecord.setFocusable(true);
				mImgBtnRecord.setImageResource(R.drawable.ic_btn_stop);
				break;
			case Recorder.PLAYING_STATE:
				// During playback the play button shows a pause icon, so the next tap on it
				// pauses.
				setImgButtonsVisible(false);
				mImgBtnReadyToPlay.setEnabled(true);
				mImgBtnReadyToPlay.setFocusable(true);
				mImgBtnReadyToPlay
						.setImageResource(R.drawable.ic_btn_pause);
				mImgBtnStop.setEnabled(true);
				mImgBtnStop.setFocusable(true);
				mImgBtnStop.setImageResource(R.drawable.ic_btn_stopplay);
				break;
			case Recorder.PAUSE_STATE:
				// When paused, the play icon returns, so the next tap resumes playback.
				setImgButtonsVisible(false);
				mImgBtnReadyToPlay.setEnabled(true);
				mImgBtnReadyToPlay.setFocusable(true);
				mImgBtnReadyToPlay
						.setImageResource(R.drawable.ic_btn_play);
				mImgBtnStop.setEnabled(true);
				mImgBtnStop.setImageResource(R.drawable.ic_btn_stopplay);
				break;
			default:
				break;
			}
		}

		// Passing true shows only the record button; passing false hides it and shows the play and
		// stop buttons.
		private void setImgButtonsVisible(boolean visible) {
			if (visible) {
				mImgBtnReadyToPlay.setVisibility(View.GONE);
				mImgBtnStop.setVisibility(View.GONE);
				mImgBtnRecord.setVisibility(View.VISIBLE);
			} else {
				mImgBtnReadyToPlay.setVisibility(View.VISIBLE);
				mImgBtnStop.setVisibility(View.VISIBLE);
				mImgBtnRecord.setVisibility(View.GONE);
			}
		}
	};
}
