/*
 * Restarts geofencing after each trigger and reports it as motion. A broadcast with action
 * "c.i.gta.geofence" reaches the private receiver, which logs the triggering geofences and starts
 * the GeofenceClient again to place a new geofence. It then calls the monitor's onMotionDetected.
 * start enables the GeofenceBroadcastReceiver component, starts the client and swaps in a fresh
 * receiver; stop reverses each of these steps. The client reports add failures back through
 * onFailure and onError, which are forwarded to the GtaListener.
 */
package com.melriro.globaltrackingalgorithm.locomotion.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.melriro.globaltrackingalgorithm.GeofenceOptions;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.geofence.GeofenceBroadcastReceiver;
import com.melriro.globaltrackingalgorithm.geofence.GeofenceClient;
import com.melriro.globaltrackingalgorithm.geofence.GeofenceManager;
import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;
import com.melriro.globaltrackingalgorithm.locomotion.ReceiverController;
import com.melriro.globaltrackingalgorithm.provider.Receivers;

import java.util.List;

import shared.tools.log.AppLogger;

/**
 * @brief Monitor for geofence triggers.
 * When a geofence is triggered, the geofence is reset at the current location
 * and the monitor is notified.
 */
public class GeofenceMonitor extends ReceiverController implements MotionSensor, GeofenceClient.GeofenceCallback {
	final GeofenceClient geofenceManager;
	private final GtaListener callback;

	/**
	 * radiusFromEndPoint and default GeofenceOptions go straight to the GeofenceClient, which also
	 * gets this object as its callback.
	 */
	public GeofenceMonitor(final GeofencingApi geofenceApi, final Context context,
						   final GtaListener callback, final float radiusFromEndPoint) {
		this.geofenceManager = new GeofenceClient(context, this,
								new GeofenceManager(geofenceApi, context),
								new GeofenceOptions(), radiusFromEndPoint);
		this.callback = callback;
	}

	private void registerGeofenceReceiver(final Context context) {
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				AppLogger.debug("Geofence received with action" + intent.getAction());
				// getTriggeringGeofences can return null, hence the check below; the reset and the
				// motion report happen either way.
				GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
				List<Geofence> geofenceList = geofencingEvent.getTriggeringGeofences();

				if(geofenceList != null) {
					for(Geofence geofence : geofenceList) {
						AppLogger.debug("Geofence  " + geofence.toString());
					}
				}

				AppLogger.debug("Resetting geofence at current location");

				// Starting the client again places a new geofence, so monitoring goes on after
				// each trigger.
				geofenceManager.start(context); // Add new geofence again

				if(monitor != null) {
					// Code 1 is passed here, while the wifi connectivity monitor sends 2.
					monitor.onMotionDetected(GeofenceMonitor.this, 1);
				}
			}
		};

		AppLogger.info("Registering geofence monitor" + receiver.toString());
		// Only broadcasts with this action reach the receiver, which is registered as not exported
		// through Receivers.
		IntentFilter intentFilter = new IntentFilter("c.i.gta.geofence");
		Receivers.registerNotExported(context, receiver, intentFilter);
	}

	private void unregisterGeofenceReceiver(final Context context) {
		if(receiver != null) {
			AppLogger.info("UnRegistering geofence monitor" + receiver.toString());

			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is logged and the field is still cleared.
			try {
				context.unregisterReceiver(receiver);
			} catch(IllegalArgumentException e) {
				AppLogger.error(e, "Receiver not registered. No need to unregister.");
			}

			receiver = null;
		}
	}

	/**
	 * A client failure reaches the listener as onReady, not as an error; only onError passes a
	 * TripError on.
	 */
	@Override
	public void onFailure() {
		if(callback != null) {
			callback.onReady();
		}
	}

	@Override
	public void onError(final TripError error) {
		AppLogger.error("Failed to add geofences");

		if(callback != null) {
			callback.onResult(error);
		}
	}

	/**
	 * Disables, stops & unregisters receiver.
	 */
	@Override
	public void stop(final Context context) {
		// Disable geofence service
		disableComponent(context, GeofenceBroadcastReceiver.class);
		this.geofenceManager.stop(context);
		unregisterGeofenceReceiver(context);
	}

	/**
	 * Enables & Registers the receiver to monitor geofence changes.
	 */
	@Override
	public void start(final Context context) {
		AppLogger.debug("Adding geofences");

		enableComponent(context, GeofenceBroadcastReceiver.class);
		this.geofenceManager.start(context);
		// Any receiver left from an earlier start is removed before the new one is registered, so
		// repeated start calls keep one receiver.
		unregisterGeofenceReceiver(context);
		registerGeofenceReceiver(context);
	}
}
