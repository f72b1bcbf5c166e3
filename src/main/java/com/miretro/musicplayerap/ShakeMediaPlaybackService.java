package com.miretro.musicplayerap;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the device's music tracks, in the order the media store answers them, on the commands
 * that ShakeUtils.sendKeyEvent sends.
 */
public class ShakeMediaPlaybackService extends Service {

	public static final String NEXT_ACTION        = "com.miretro.musicplayerap.musicservicecommand.next";
	public static final String PREVIOUS_ACTION    = "com.miretro.musicplayerap.musicservicecommand.previous";
	public static final String TOGGLEPAUSE_ACTION = "com.miretro.musicplayerap.musicservicecommand.togglepause";
	public static final String PAUSE_ACTION       = "com.miretro.musicplayerap.musicservicecommand.pause";

	private MediaPlayer shakePlayer;
	// Position of the current track, -1 until one has been played.
	private int shakePosition = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		shakePlayer = new MediaPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (shakePlayer.isPlaying() && (PAUSE_ACTION.equals(action) || TOGGLEPAUSE_ACTION.equals(action))) {
			shakePlayer.pause();
		} else if (TOGGLEPAUSE_ACTION.equals(action) && shakePosition >= 0) {
			shakePlayer.start();
		} else if (!PAUSE_ACTION.equals(action)) {
			playTrack(action);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Moves to the next or previous track, wrapping at either end, or to the first for any other
	 * action, and plays it. Does nothing when there is no music.
	 */
	private void playTrack(String action) {
		Cursor c = MireTroUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.IS_MUSIC + " != ?",
				new String[] { "0" }, null);
		if (c == null) {
			return;
		}
		int count = c.getCount();
		if (count > 0) {
			if (NEXT_ACTION.equals(action)) {
				shakePosition = (shakePosition + 1) % count;
			} else if (PREVIOUS_ACTION.equals(action)) {
				shakePosition = (shakePosition <= 0 ? count : shakePosition) - 1;
			} else {
				shakePosition = 0;
			}
			c.moveToPosition(shakePosition);
			try {
				shakePlayer.reset();
				shakePlayer.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
				shakePlayer.prepare();
				shakePlayer.start();
			} catch (IOException e) {
				Log.e("ShakeMediaPlaybackService", "cannot play track " + shakePosition, e);
			}
		}
		c.close();
	}

	@Override
	public void onDestroy() {
		shakePlayer.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
