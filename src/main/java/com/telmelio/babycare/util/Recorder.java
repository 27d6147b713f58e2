/*
 * Wraps one MediaRecorder for capture and one MediaPlayer for playback; starting either one first
 * stops the other, so at most one runs. Every transition goes through setState, which updates
 * mState and calls the listener. mSampleFile survives a stop, so a finished recording can be
 * played back, paused and resumed until the next startRecording replaces it.
 */
package com.telmelio.babycare.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.telmelio.babycare.activity.History;
import com.telmelio.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice sample to a file under BabyCareData/record and plays it back. States: 0 idle,
 * 1 recording, 2 playing, 3 playback paused. A context that implements OnStateChangedListener is
 * told about every state change.
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaRecorder.OnErrorListener {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	public static final int PAUSE_STATE = 3;

	public interface OnStateChangedListener {
		void onStateChanged(Recorder recorder, int state);
	}

	/**
	 * Only setState changes this, and it notifies only on a real change.
	 */
	private int mState = IDLE_STATE;
	private long mSampleStart = 0;
	private int mSampleLength = 0;
	private File mSampleFile = null;
	private MediaRecorder mMediaRecorder = null;
	private MediaPlayer mMediaPlayer = null;
	private OnStateChangedListener mListener = null;

	public Recorder(Context context) {
		if (context instanceof OnStateChangedListener) {
			mListener = (OnStateChangedListener) context;
		}
	}

	public int state() {
		return mState;
	}

	/**
	 * Length of the recorded sample in seconds; 0 while nothing is recorded.
	 */
	public int sampleLength() {
		return mSampleLength;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	/**
	 * Milliseconds recorded so far, or the playback position.
	 */
	public int progress() {
		if (mState == RECORDING_STATE) {
			// Wall-clock milliseconds since recording started.
			return (int) (System.currentTimeMillis() - mSampleStart);
		}
		if ((mState == PLAYING_STATE || mState == PAUSE_STATE) && mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void startRecording() {
		// Releases any recorder or player still running before a new recorder is made.
		stop();
		String dir = History.createFileSystem("/BabyCareData/record");
		mSampleFile = new File(dir, TimeFormatter.formatSourceName(System.currentTimeMillis()) + ".3gp");
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
		try {
			// setAudioSource throws without the microphone permission
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e("Recorder", "startRecording: " + e.getMessage());
			// On failure the state stays idle and mSampleFile is null, so startPlayback then
			// returns without playing.
			mMediaRecorder.release();
			mMediaRecorder = null;
			mSampleFile = null;
			return;
		}
		mSampleStart = System.currentTimeMillis();
		setState(RECORDING_STATE);
	}

	private void stopRecording() {
		if (mMediaRecorder == null) {
			return;
		}
		try {
			// stop throws a RuntimeException when no audio was captured yet; caught so that
			// release still runs.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("Recorder", "stopRecording: " + e.getMessage());
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		// Whole seconds by integer division: 2.9 s gives 2.
		mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
		// a tap-and-release still counts as a sample
		if (mSampleLength == 0) {
			mSampleLength = 1;
		}
		setState(IDLE_STATE);
	}

	/**
	 * Plays the sample from the start, or resumes it when playback is paused.
	 */
	public void startPlayback() {
		// Resuming the paused player keeps its position instead of starting over.
		if (mState == PAUSE_STATE && mMediaPlayer != null) {
			mMediaPlayer.start();
			setState(PLAYING_STATE);
			return;
		}
		stop();
		if (mSampleFile == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mSampleFile.getAbsolutePath());
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException | RuntimeException e) {
			Log.e("Recorder", "startPlayback: " + e.getMessage());
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		setState(PLAYING_STATE);
	}

	public void onPause() {
		if (mState == PLAYING_STATE && mMediaPlayer != null) {
			mMediaPlayer.pause();
			setState(PAUSE_STATE);
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
		setState(IDLE_STATE);
	}

	/**
	 * Ends recording or playback, whichever runs.
	 */
	public void stop() {
		stopRecording();
		stopPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The end of playback releases the player and returns to idle.
		stopPlayback();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		stop();
	}

	private void setState(int state) {
		// Skips repeat calls, e.g. stop() reaching IDLE through stopRecording and then
		// stopPlayback notifies once.
		if (state == mState) {
			return;
		}
		mState = state;
		if (mListener != null) {
			mListener.onStateChanged(this, state);
		}
	}
}
