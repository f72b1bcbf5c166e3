/*
 * Static helpers for the music player that other code calls directly. A sleep-timer end time is
 * kept in private shared preferences, where 0 means no timer: setEndTime and initEndTime write it,
 * and getEndTime and isTimerPlayed read it. setAlarm schedules the timer broadcast separately.
 * Other helpers broadcast widget refreshes, render tinted button bitmaps, map media key codes to
 * playback service commands, open a share chooser and lazily cache a background image.
 */
package com.miretro.musicplayerap;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.ArrayList;

public class ShakeUtils {
	
	public static final String PREFS_NAME = "Shared";
	public static final String KEY_TIME = "Time";
	public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	public static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();

	public static final String MARKET_HTTP="https://shakeplay.google.com/store/apps/details?id=com.miretro.musicplayerap";
	
	/**
	 * Static lists that any class can read or replace.
	 */
	static public ArrayList<String> shakeAlbumartIDList;  
	static public ArrayList<String> mireTroIDList; 

	public static final String WIDGET_UPDATE = "com.miretro.musicplayerap.widget_update";
	
	/**
	 * Cache for getBGBitmap; it stays null until a decode succeeds.
	 */
	static Bitmap bm = null;
	
	static String imgpath = "data/data/com.miretro.musicplayerap/files/background.png" ;
	
	
	
	static public void updateWidget(Context context) {
        Intent intent = new Intent(WIDGET_UPDATE);
        context.sendBroadcast(intent);
	}

	public static Bitmap createButtonBitmap(Context context, int id, int color) {
        Drawable sDrawable = context.getResources().getDrawable(id);
		// SRC_ATOP keeps the drawable's own alpha shape and paints the given color over its opaque
		// pixels.
		sDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // The bitmap is sized from the drawable's minimum size, so a 48x48 drawable yields a 48x48
        // bitmap. A zero size makes createBitmap throw.
        int buttonHeight = sDrawable.getMinimumHeight();
        int buttonWidth = sDrawable.getMinimumWidth();
        
		Bitmap sBitmap = Bitmap.createBitmap(buttonWidth, buttonHeight, Bitmap.Config.ARGB_8888);
        Canvas sCanvas = new Canvas(sBitmap);
        
        sDrawable.setBounds(0, 0, buttonWidth, buttonHeight);
        sDrawable.draw(sCanvas);
        

        return sBitmap;
		
	}
	
	
	
	static Bitmap getBGBitmap(){
		 // If the decode returns null, the cache stays empty and the next call tries the file
		 // again.
		 if(bm==null)
		      bm= BitmapFactory.decodeFile(imgpath) ;
	         return bm;
}
	
	
	static public void setEndTime(Context context, long time) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(KEY_TIME, time);
    	// commit writes synchronously, so a getEndTime call that follows sees the new value.
    	editor.commit(); 
	}
	
	static public void initEndTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Storing 0 marks the timer as off for isTimerPlayed.
	    editor.putLong(KEY_TIME, 0);
    	editor.commit(); 
	}
	
	@SuppressLint("WrongConstant")
	static public void setAlarm(Context context, long time) {
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	Intent startIntent = new Intent("com.miretro.musicplayerap.timer");
    	// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new call
    	// replaces any alarm set earlier instead of adding another.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	// The time is on the elapsed-realtime clock (milliseconds since boot, including sleep),
    	// and the alarm wakes the device when it fires.
    	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
	}
	
	// Maps a media key code to the playback service command; unknown keys pause
	static public void sendKeyEvent(Context context, int keycode) {
    	String targetAction = "com.miretro.musicplayerap.musicservicecommand.pause";
    	
    	if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
    		targetAction = "com.miretro.musicplayerap.musicservicecommand.next";
    	} else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
    		targetAction = "com.miretro.musicplayerap.musicservicecommand.pause";
    	} else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
    		targetAction = "com.miretro.musicplayerap.musicservicecommand.togglepause";
    	} else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
    		targetAction = "com.miretro.musicplayerap.musicservicecommand.previous";
    	} 
    	
    	
    	// The explicit component makes the command reach ShakeMediaPlaybackService no matter which
    	// other apps handle these actions.
    	ComponentName name = new ComponentName(context, ShakeMediaPlaybackService.class);
    	Intent i = new Intent(targetAction);
    	i.setComponent(name);
    	context.startService(i);
    	
	}
	
	static public long getEndTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // Returns 0 when no value has been stored yet, which reads as no timer.
	    return settings.getLong(KEY_TIME, 0);
	}
	
	static public void senMessage(Context context, String msg) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		sendIntent.setType("text/plain");
		// The chooser lets the user pick the target app, with a title taken from the share string
		// resource.
		context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share)));  
		
	}
	
	static public int transferTime(int timeValue) {
		int retValue = timeValue;
		
		if (timeValue < 10) {   
			retValue = Integer.parseInt(timeValue + "");  
		} else {
			retValue = timeValue; 
		}
		
		return retValue;
	}
	
	
	static public boolean isTimerPlayed(Context context) {
		boolean isPlayed = false;

		long time = getEndTime(context);


		// Any nonzero stored value counts as an active timer, including a negative one.
		if (time != 0) {
			isPlayed = true;
		} else {
			isPlayed = false;
		}
		
		return isPlayed;
		
	}
	
	

	
	

}
