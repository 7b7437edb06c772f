/*
 * Callback for drive events with a level; detectors shown pass 50 or 100.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

public interface StateListener {
	void onStateChanged(DriveManager.DriveEvent event, int state);

	void onStop();
}
