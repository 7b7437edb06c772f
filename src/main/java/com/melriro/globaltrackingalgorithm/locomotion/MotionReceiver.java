/*
 * Broadcast receiver that only logs each received intent's action and has no other effect.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shared.tools.log.AppLogger;

/**
 * Logs events received from generic motion support.
 * 
 */
public class MotionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A null action is logged as the text "null".
		AppLogger.info("Generic Motion receiver event " + intent.getAction());
	}

}
