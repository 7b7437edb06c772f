package app.screen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.detect.receiver.BroadcastDetector;
import app.event.IntEvent;

/**
 * Reports each unlock of the phone by the user as an IntEvent of type 6 with value 1.
 */
public class UserPresentMonitor extends BroadcastDetector {

	public UserPresentMonitor(Context context) {
		super(context);
	}

	@Override
	protected IntentFilter createIntentFilter() {
		return new IntentFilter(Intent.ACTION_USER_PRESENT);
	}

	@Override
	protected void onBroadcast(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && listener != null) {
			listener.onResult(new IntEvent(1, 6));
		}
	}
}
