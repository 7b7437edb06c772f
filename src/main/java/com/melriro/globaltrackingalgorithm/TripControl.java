/*
 * Start, confirm and stop commands for one trip, implemented by TripRecorder and handed to the
 * drive detector.
 */
package com.melriro.globaltrackingalgorithm;

public interface TripControl
{
	void start();
	void confirm();
	void stop(boolean trip);
}
