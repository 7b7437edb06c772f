/*
 * start clears the remembered state, then reads the current one from PowerManager and reports it;
 * later screen-on and screen-off broadcasts reach onBroadcast, and notifyState drops any value
 * equal to the last one sent, so a repeated broadcast gives no event.
 */
package app.screen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import app.detect.receiver.BroadcastDetector;
import app.event.IntEvent;

/**
 * Reports the screen going on or off as an IntEvent of type 5 (1 on, 0 off). The state at start
 * is reported first; after that only changes.
 */
public class ScreenStateMonitor extends BroadcastDetector {
	private int lastState = -1;

	public ScreenStateMonitor(Context context) {
		super(context);
	}

	@Override
	public boolean start() {
		super.start();
		// Reset to -1, a value no state takes, so the first notifyState after start always
		// reports, even if the screen has not changed since the last run.
		lastState = -1;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			notifyState(pm.isInteractive() ? 1 : 0);
		}
		return true;
	}

	@Override
	protected IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		return filter;
	}

	@Override
	protected void onBroadcast(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			notifyState(1);
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			notifyState(0);
		}
	}

	private void notifyState(int state) {
		// For example, broadcasts on, on, off give two events, 1 then 0.
		if (state != lastState) {
			lastState = state;
			if (listener != null) {
				listener.onResult(new IntEvent(state, 5));
			}
		}
	}
}
