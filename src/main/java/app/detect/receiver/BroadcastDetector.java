/*
 * Base for detectors driven by system broadcasts: start registers an anonymous receiver using the
 * filter a subclass builds and forwards each broadcast to onBroadcast, and stop unregisters it. A
 * null Context is rejected in the constructor.
 */
package app.detect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.detect.Detector;

public abstract class BroadcastDetector extends Detector {
	protected BroadcastReceiver receiver;
	protected Context context;

	public BroadcastDetector(Context appContext) {
		if (appContext == null) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " requires a non null Context");
		}
		// Keeps the application context, so the registration outlives no shorter-lived component
		// passed in.
		this.context = appContext.getApplicationContext();
	}

	@Override
	public boolean start() {
		if (context != null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onBroadcast(context, intent);
				}
			};

			context.registerReceiver(receiver, createIntentFilter());
		}
		return true;
	}

	@Override
	public boolean stop() {
		if (context != null && receiver != null) {
			context.unregisterReceiver(receiver);
			// Clearing the field makes a later stop a no-op rather than unregistering a receiver
			// twice.
			receiver = null;
		}
		return true;
	}

	protected abstract IntentFilter createIntentFilter();

	protected abstract void onBroadcast(Context context, Intent intent);
}
