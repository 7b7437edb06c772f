/*
 * Base for drive detectors that forward drive events to a DriveEventHandler sink, either at once
 * or after a delay posted to a Handler. Scheduling first cancels any pending event, so at most one
 * is waiting; lastTrigger records when it is due and is reset to 0 by cancelPending.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;
import android.os.Handler;

import com.melriro.globaltrackingalgorithm.time.Clock;

/**
 * Base class for drive detectors that post delayed drive events.
 * 
 */
public abstract class DetectorBase {

	protected DriveEventHandler sink;
	protected SpeedDetector speedDetector;
	protected ActivityDetector activityDetector;
	protected long lastTrigger;

	private final Object lock = new Object();
	private Handler handler = new Handler();

	protected void notifyListener(final DriveManager.DriveEvent event) {
		if (this.sink != null) {
			this.sink.handleDriveEvent(event);
		}
	}

	protected void scheduleDelayed(final DriveManager.DriveEvent event, final long delay) {
		this.cancelPending();
		synchronized (this.lock) {
			this.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					DetectorBase.this.notifyListener(event);
				}

			}, delay);
		}
		// Due time of the pending event, e.g. now 10,000 with delay 5,000 gives 15,000.
		this.lastTrigger = Clock.getInstance().currentTimeMillis() + delay;
	}

	protected void cancelPending() {
		synchronized (this.lock) {
			if (this.handler != null) {
				this.handler.removeCallbacksAndMessages(null);
			}
			this.lastTrigger = 0;
		}
	}

	public abstract void start(Context ctx, long startTime, Object... params);

	public abstract void stop(Context ctx);
}
