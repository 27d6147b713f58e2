package com.telmelio.babycare.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.Recorder;
import com.telmelio.babycareplus.R;

/**
 * The voice-memo screen that AddEventActivity and AddPhoto open: the VoiceRecordActivity editor
 * (record, play, note, date and time, share, save as a VOICERECORD event). A new memo starts at
 * the "StartDate" extra, and saving returns to History when "activityId" is 2 or 3. The record
 * and play controls follow the recorder's state, with the elapsed time and playback progress.
 */
public class AddRecorder extends VoiceRecordActivity implements Recorder.OnStateChangedListener {
	private static final int REQUEST_RECORD_AUDIO = 7;
	private static final int TICK_MS = 250;

	/**
	 * Free space on the shared storage where samples are written.
	 */
	public static class DiskSpaceCalculator {
		/**
		 * Kilobytes still available; below 1024 the storage counts as full.
		 */
		public long pollDiskSpace() {
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / 1024;
		}
	}

	private Recorder mActiveRecorder;
	private ImageButton mRecordButton, mPlayButton, mStopButton;
	private TextView mTimeText;
	private ProgressBar mProgress;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mActiveRecorder != null && mActiveRecorder.state() == Recorder.RECORDING_STATE
					|| mActiveRecorder != null && mActiveRecorder.state() == Recorder.PLAYING_STATE) {
				mHandler.postDelayed(this, TICK_MS);
			}
		}
	};

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		mRecordButton = (ImageButton) findViewById(R.id.img_btn_record);
		mPlayButton = (ImageButton) findViewById(R.id.img_btn_play_record);
		mStopButton = (ImageButton) findViewById(R.id.img_btn_stop_play);
		mTimeText = (TextView) findViewById(R.id.text_record_time);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar_show);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
		}
	}

	@Override
	protected void setStartAndEndCalendar(Event event) {
		super.setStartAndEndCalendar(event);
		if (event.getStartTime() == 0L && getIntent().hasExtra("StartDate")) {
			mStartCalendar.setTimeInMillis(getIntent().getLongExtra("StartDate",
					System.currentTimeMillis()));
		}
	}

	@Override
	protected void backToMain(Context context, int eventType) {
		super.backToMain(context, getIntent().getIntExtra("activityId", eventType));
	}

	@Override
	public void onStateChanged(Recorder recorder, int state) {
		mActiveRecorder = recorder;
		switch (state) {
		case Recorder.RECORDING_STATE:
			mRecordButton.setImageResource(R.drawable.ic_btn_stop);
			break;
		case Recorder.PLAYING_STATE:
			showPlayControls();
			mPlayButton.setImageResource(R.drawable.ic_btn_pause);
			break;
		case Recorder.PAUSE_STATE:
			mPlayButton.setImageResource(R.drawable.ic_btn_play);
			break;
		default:
			// a sample exists now: it can be played, or stopped
			if (recorder.sampleLength() > 0) {
				showPlayControls();
				mPlayButton.setImageResource(R.drawable.ic_btn_play);
			}
			break;
		}
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	private void showPlayControls() {
		mRecordButton.setVisibility(View.GONE);
		mPlayButton.setVisibility(View.VISIBLE);
		mStopButton.setVisibility(View.VISIBLE);
	}

	private void updateProgress() {
		if (mActiveRecorder == null) {
			return;
		}
		int state = mActiveRecorder.state();
		int ms = mActiveRecorder.progress();
		if (state == Recorder.IDLE_STATE) {
			ms = mActiveRecorder.sampleLength() * 1000;
			mProgress.setProgress(0);
		} else if (state != Recorder.RECORDING_STATE && mActiveRecorder.sampleLength() > 0) {
			mProgress.setProgress(Math.min(100, ms / (10 * mActiveRecorder.sampleLength())));
		}
		int seconds = ms / 1000;
		mTimeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	protected void onPause() {
		// leaving the screen ends a recording or playback in progress
		if (mActiveRecorder != null) {
			mActiveRecorder.stop();
		}
		mHandler.removeCallbacks(mTick);
		super.onPause();
	}
}
