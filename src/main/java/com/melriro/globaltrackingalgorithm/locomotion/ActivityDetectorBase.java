/*
 * Shared base for activity detectors that listen for activity-recognition broadcasts on a
 * non-exported receiver and hand each decoded activity to the subclass's onActivity. start builds
 * the receiver and registers it with the subclass's createFilter; stop unregisters it and drops
 * any pending delayed event. Subclasses report drive events at once through notifyState or after a
 * delay through scheduleState, which posts to a Handler guarded by a private lock. The class also
 * acts as Google API connection callbacks, taking the client once connected and reporting a
 * TripError to the callback on failure.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.melriro.globaltrackingalgorithm.GeofenceOptions;
import com.melriro.globaltrackingalgorithm.GoogleApiConnector;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.locomotion.activityrecognition.ActivityRecognitionClient2;
import com.melriro.globaltrackingalgorithm.provider.Receivers;
import com.melriro.globaltrackingalgorithm.time.Clock;

import java.util.List;

import shared.tools.log.AppLogger;

/**
 * Activity detector that registers a receiver for activity recognition notifications.
 * 
 */

public abstract class ActivityDetectorBase implements ActivityDetector, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	protected BroadcastReceiver receiver;
	protected StateListener listener;
	/**
	 * Returned as the activity confidence; it starts at 0 and is not written anywhere in this
	 * class.
	 */
	protected int state = 0;
	/**
	 * Locations timestamped at or before this value are ignored by getSpeed.
	 */
	protected long startTime;
	protected GoogleApiConnector apiConnector;
	protected com.google.android.gms.common.api.GoogleApiClient client;
	protected ActivityRecognitionClient2 activityRecognition;
	/**
	 * May stay null, in which case getSpeed always returns -1.
	 */
	protected GeofenceOptions locationSource;
	private final Object lock = new Object();
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * the detector, and that thread must have one.
	 */
	private Handler handler = new Handler();
	protected final GtaListener callback;

	public ActivityDetectorBase(GtaListener callback, StateListener listener, ActivityRecognitionClient2 activityRecognition) {
		this.listener = listener;
		this.activityRecognition = activityRecognition;
		this.callback = callback;
	}

	/**
	 * ON_FOOT and WALKING both map to walking; a null activity or any type not listed maps to
	 * unknown.
	 */
	protected String toActivityName(DetectedActivity act) {
		String label = "unknown";

		if (act != null) {
			switch (act.getType()) {
			case DetectedActivity.IN_VEHICLE:
				label = "automotive";
				break;
			case DetectedActivity.ON_BICYCLE:
				label = "cycling";
				break;
			case DetectedActivity.ON_FOOT:
			case DetectedActivity.WALKING:
				label = "walking";
				break;
			case DetectedActivity.RUNNING:
				label = "running";
				break;
			case DetectedActivity.STILL:
				label = "stationary";
				break;
			case DetectedActivity.TILTING:
				label = "Tiling";
				break;
			default:
				break;
			}
		}
		return label;
	}

	@Override
	public void reset() {
	}

	protected abstract void onActivity(Context context, DetectedActivity probableActivity, List<DetectedActivity> probableActivities);

	/**
	 * Returns the last known speed in metres per second, or -1 when there is no location source,
	 * no location, no speed, or the fix is not newer than startTime.
	 */
	protected float getSpeed(final Context context) {

		if (this.locationSource != null) {
			final Location location = this.locationSource.getLastLocation(context, this.client);
			if (location != null && location.getTime() > this.startTime && location.hasSpeed()) {
				return location.getSpeed();
			}
		}
		return -1.0F;
	}

	@Override
	public void stop(final Context context) {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that is logged, and the field is cleared so a second stop skips this block.
		if (this.receiver != null) {
			try {
				context.unregisterReceiver(this.receiver);
			} catch (final IllegalArgumentException e) {
				AppLogger.error(e.getMessage());
			}
			this.receiver = null;
		}
		// Runs even when there is no receiver, so stop always drops a scheduled event.
		this.cancelPending();
	}

	@Override
	public int getActivityConfidence() {
		return this.state;
	}

	@Override
	public void setListener(final StateListener listener) {
		this.listener = listener;
	}

	@Override
	public void start(final Context context, final long startTime, final Object... params) {
		this.startTime = startTime;
		this.receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context1, final Intent intent) {
				AppLogger.debug("ReceiverDetector receiver intent " + intent.getAction());
				final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
				// Stays null on the extras fallback, so onActivity implementations must accept a
				// null list.
				List<DetectedActivity> probableActivities = null;
				final DetectedActivity activity;
				if (result == null) {
					// Without a recognition result, fall back to activity extras in the intent
					final int type = intent.getIntExtra("activity_type", -1);
					final int confidence = intent.getIntExtra("activity_confidence", -1);
					// Both extras must be present, with -1 marking a missing one; an intent with
					// only one of them yields no activity and onActivity is not called.
					if (type != -1 && confidence != -1) {
						activity = new DetectedActivity(type, confidence);
					} else {
						activity = null;
					}
				} else {
					probableActivities = result.getProbableActivities();
					activity = result.getMostProbableActivity();
				}
				if (activity != null) {
					ActivityDetectorBase.this.onActivity(context1, activity, probableActivities);
				}
			}

		};
		// The filter comes from the subclass, so createFilter decides which broadcasts reach
		// onActivity.
		Receivers.registerNotExported(context, this.receiver, this.createFilter());
	}

	protected abstract IntentFilter createFilter();

	@Override
	public void onConnectionSuspended(final int i) {
	}

	protected String formatLocation(final Location location) {
		if (location != null) {
			return location.getLatitude() + ", " + location.getLongitude();
		}
		return null;
	}

	protected void notifyState(final DriveManager.DriveEvent event) {
		if (this.listener != null) {
			// The level passed is fixed at 50 for every event sent from here.
			this.listener.onStateChanged(event, 50);
		}
	}

	protected void scheduleState(final DriveManager.DriveEvent event, final long delay) {
		// Clearing first leaves at most one delayed event pending, so a new schedule replaces the
		// previous one.
		this.cancelPending();
		synchronized (this.lock) {
			this.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					AppLogger.debug("Called on main thread");
					ActivityDetectorBase.this.notifyState(event);
				}

			}, delay);
		}
		Clock.getInstance().currentTimeMillis();
	}

	protected void scheduleNotDriving(final long delay) {
		scheduleState(DriveManager.DriveEvent.notDriving, delay);
	}

	protected void cancelPending() {
		synchronized (this.lock) {
			// A null token removes every callback and message queued on this handler.
			this.handler.removeCallbacksAndMessages(null);
		}

	}

	@Override
	public void onConnected(final Bundle arg0) {
		// Requires apiConnector to have been set before the connection completes.
		this.client = this.apiConnector.getClient();
	}

	@Override
	public void onConnectionFailed(final ConnectionResult arg0) {
		if (this.callback != null) {
			// With no callback, the connection failure is not reported anywhere.
			final TripError error = new TripError(1);
			callback.onResult(error);
		}

	}

}
