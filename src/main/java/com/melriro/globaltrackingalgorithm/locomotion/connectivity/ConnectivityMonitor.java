package com.melriro.globaltrackingalgorithm.locomotion.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;
import com.melriro.globaltrackingalgorithm.locomotion.ReceiverController;

import shared.tools.log.AppLogger;

/**
 * Monitors wifi connectivity and notifies the monitor after a disconnect.
 */
public class ConnectivityMonitor extends ReceiverController implements MotionSensor {
	protected Handler handler;
	private final Object lock = new Object();
	NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

	/**
	 * The action is checked first, so the network-info extra is read and cast only on a wifi state
	 * change.
	 */
	private boolean isWifiDisconnect(final Intent intent) {
		return intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) &&
			   // Extract connection details from the intent
			   ((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState() ==
			   NetworkInfo.State.DISCONNECTED;
	}

	/**
	 * Clears the handler before unregistering; a check already posted to the main looper is not
	 * removed here.
	 */
	@Override
	public synchronized void stop(final Context context) {
		this.handler = null;

		// Shares the lock with start so registering and unregistering the receiver never
		// interleave.
		synchronized(lock) {
			// unregister the broadcast receiver
			if(this.receiver != null) {
				context.unregisterReceiver(this.receiver);
				this.receiver = null;
			}
		}
	}

	@Override
	public void start(final Context context) {
		this.handler = new Handler(Looper.getMainLooper());

		final IntentFilter intentFilter = new IntentFilter();

		// Fill our intent filter with actions set by subclasses
		for(final String action : getIntentActions())
			intentFilter.addAction(action);

		// Registering for NETWORK_STATE_CHANGED_ACTION immediately replays the last sticky state,
		// which onReceive filters out.
		synchronized(lock) {
			// Register new receiver
			this.receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					AppLogger.verbose("Connectivity receiver, isSticky: " + this.isInitialStickyBroadcast());
					// Sticky broadcasts are ignored.
					if(!this.isInitialStickyBroadcast()) {
						ConnectivityMonitor.this.onConnectivityChanged(intent);
					}
				}
			};

			context.registerReceiver(this.receiver, intentFilter);
		}
	}

	/**
	 * @brief Schedule a delayed check after a wifi disconnect
	 */
	protected void scheduleDelayedCheck() {
		// Runs on the main looper 90000 ms (90 s) after the first disconnect.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ConnectivityMonitor.this.recheckDisconnected();
			}
		}, 90000);
	}

	protected void recheckDisconnected() {
		// Fires only if no other intent reset the state during the 90 s wait.
		if(state == NetworkInfo.State.DISCONNECTED) {
			AppLogger.info("Connectivity Calling MoM because we woke up");

			if(monitor != null) {
				monitor.onMotionDetected(this, 2);
			}
		}
	}

	public String[] getIntentActions() {
		return new String[] { WifiManager.NETWORK_STATE_CHANGED_ACTION };
	}

	protected void onConnectivityChanged(final Intent intent) {
		// A disconnect is recorded only while a monitor is set; any other intent, or no monitor,
		// resets the state to UNKNOWN.
		if(monitor != null && isWifiDisconnect(intent)) {
			// If the state has changed to DISCONNECTED then set the state and schedule a delayed check
			if(state != NetworkInfo.State.DISCONNECTED) {
				state = NetworkInfo.State.DISCONNECTED;
				scheduleDelayedCheck();
			}
		} else {
			state = NetworkInfo.State.UNKNOWN;
		}
	}
}
