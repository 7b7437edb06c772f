/*
 * Turns activity-transition broadcasts into drive events: entering a vehicle reports driving with
 * level 100, and leaving one reports notDriving with level 50. The receiver is created in start
 * and handed to the registrar, and stop unregisters it through the same registrar; both touch the
 * field under the object's monitor. Every transition event, vehicle or not, becomes lastEvent,
 * which drives isActive and getActivityConfidence until reset clears it.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.melriro.globaltrackingalgorithm.activity.ActivityType;
import com.melriro.globaltrackingalgorithm.provider.ActivityTransitionRegistrar;

import shared.tools.log.AppLogger;

public final class ActivityTranstionDetector implements ActivityDetector {
	private final ActivityTransitionRegistrar registrar;
	private ActivityTransitionEvent lastEvent;
	private StateListener listener;
	private boolean enabled;
	private BroadcastReceiver receiver;

	public ActivityTranstionDetector(final ActivityTransitionRegistrar registrar, final boolean check) {
		super();
		this.registrar = registrar;
		// Used by isActive only until the first transition event arrives or after reset.
		this.enabled = check;
	}

	protected final void handleIntent(final Intent intent) {
		final ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
		if (result != null) {
			for (final ActivityTransitionEvent event : result.getTransitionEvents()) {
				// Age of the event: nanoseconds divided by 1000 twice gives milliseconds, e.g.
				// 2,500,000,000 ns gives 2500; the value is only logged.
				final long elapsed = SystemClock.elapsedRealtimeNanos() - event.getElapsedRealTimeNanos();
				final long seconds = elapsed / 1000;
				final long millis = seconds / 1000;
				AppLogger.info("Activity transitioned to " + ActivityType.Companion.activityName(event.getActivityType()) + " Transition type " + event.getTransitionType() + " timediff " + millis);
				if (event.getActivityType() == DetectedActivity.IN_VEHICLE
						&& event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
					AppLogger.debug("Vehicle Activity transition");
					if (this.listener != null) {
						this.listener.onStateChanged(DriveManager.DriveEvent.driving, 100);
					}
				} else if (event.getActivityType() == DetectedActivity.IN_VEHICLE && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT
						&& this.listener != null) {
					this.listener.onStateChanged(DriveManager.DriveEvent.notDriving, 50);
				}
				// Overwritten for each event in order, so after a batch it holds the last one,
				// even when that one is not a vehicle transition.
				this.lastEvent = event;
			}
		}
	}

	@Override
	public void stop(final Context context) {
		synchronized (this) {
			if (this.receiver != null) {
				this.registrar.unregister(this.receiver);
				this.receiver = null;
			}
		}
	}

	@Override
	public void reset() {
		this.lastEvent = null;

	}

	@Override
	public boolean isActive() {
		// True only when the latest event is entering a vehicle; any other latest event gives
		// false whatever the constructor flag was.
		if (this.lastEvent != null) {
			return this.lastEvent.getActivityType() == DetectedActivity.IN_VEHICLE
					&& this.lastEvent.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER;
		}
		return this.enabled;
	}

	@Override
	public int getActivityConfidence() {
		// 100 once any event has been seen since the last reset, otherwise 0.
		return this.lastEvent != null ? 100 : 0;
	}

	@Override
	public void setListener(final StateListener listener) {
		this.listener = listener;
	}

	@Override
	public void start(final Context context, final long delay, final Object... options) {
		final BroadcastReceiver registered;
		synchronized (this) {
			this.receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context1, final Intent intent) {
					AppLogger.debug("ReceiverDetector receiver intent " + intent.getAction());
					ActivityTranstionDetector.this.handleIntent(intent);
				}

			};
			// Captured inside the lock so register gets the receiver just created even if the
			// field changes afterwards; registering itself happens outside the lock.
			registered = this.receiver;
		}

		this.registrar.register(registered);
	}

}
