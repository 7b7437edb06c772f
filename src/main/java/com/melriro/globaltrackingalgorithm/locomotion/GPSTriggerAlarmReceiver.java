package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shared.tools.log.AppLogger;

/**
 * Receiver registered for the GPS alarm; when triggered it starts location updates.
 */
public class GPSTriggerAlarmReceiver extends BroadcastReceiver {
	/**
	 * A new LocationUpdater is created on each alarm, replacing the previous reference.
	 */
	LocationUpdater tracker;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Start receiving GPS coordinate updates
		this.tracker = new LocationUpdater(context.getApplicationContext());
		this.tracker.startUpdates();
		AppLogger.info("GPS Alarm has triggered.");
	}
}
