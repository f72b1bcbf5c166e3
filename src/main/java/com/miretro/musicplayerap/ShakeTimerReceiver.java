package com.miretro.musicplayerap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**还没有实现*/
public class ShakeTimerReceiver extends BroadcastReceiver {

	/**
	 * Action string for timer broadcasts. onReceive is empty, so such intents have no effect.
	 */
	public static final String TIMER   = "com.miretro.musicplayerap.timer";
	
	public ShakeTimerReceiver() {}
	
	@Override
	public void onReceive(Context context, Intent intent) {}
}
