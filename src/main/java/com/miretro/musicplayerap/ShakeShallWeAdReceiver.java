/*
 * Receives broadcasts and does nothing with them, since onReceive is empty.
 */
package com.miretro.musicplayerap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShakeShallWeAdReceiver extends BroadcastReceiver {

	public ShakeShallWeAdReceiver() {
	}
	
	@Override	
	public void onReceive(Context context, Intent intent) {}
}
