/*
 * Stand-in for the ad service: the app's ad service is not rebuilt here, and this shows no ad.
 */
package com.miretro.musicplayerap;

import android.content.Context;

public class ShakeMyConstant {

	/** Shows no ad. */
	public static void loadfacebookAd(Context context) {}
}
