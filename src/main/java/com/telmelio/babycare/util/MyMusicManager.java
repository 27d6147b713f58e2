package com.telmelio.babycare.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.telmelio.util.Log;

import java.io.IOException;

/**
 * Plays one audio file at a time on the music stream.
 */
public class MyMusicManager {
	private MediaPlayer mMediaPlayer;

	public MyMusicManager(Context context) {
	}

	/**
	 * Starts path at startMs. volume runs from 0 to 10 (10 is full volume).
	 */
	public void playMusic(String path, int startMs, float volume, boolean looping) {
		stopPlaying();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setLooping(looping);
			float v = Math.min(1f, volume / 10f);
			mMediaPlayer.setVolume(v, v);
			mMediaPlayer.prepare();
			mMediaPlayer.seekTo(startMs);
			mMediaPlayer.start();
		} catch (IOException | RuntimeException e) {
			Log.e("MyMusicManager", "playMusic: " + e.getMessage());
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void pausePlaying() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stopPlaying() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * Length of the file in milliseconds; throws when it cannot be read.
	 */
	public long getDuration(String path) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} finally {
			player.release();
		}
	}
}
