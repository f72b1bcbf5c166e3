package com.miretro.musicplayerap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**睡眠定时结束时清除结束时间并暂停播放*/
public class ShakeTimerReceiver extends BroadcastReceiver {

	/**
	 * Action string for timer broadcasts, sent by the alarm of ShakeUtils.setAlarm.
	 */
	public static final String TIMER   = "com.miretro.musicplayerap.timer";
	
	public ShakeTimerReceiver() {}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ShakeUtils.initEndTime(context);
		ShakeUtils.sendKeyEvent(context, KeyEvent.KEYCODE_MEDIA_STOP);
	}
}
