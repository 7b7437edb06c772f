/*
 * Turns each received broadcast's extras into a call code and forwards it to its listener when one
 * is set. It passes no TelephonyManager.
 */
package com.melriro.distracteddriverrecognition.callstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CallStateReceiver extends BroadcastReceiver {

	public interface CallStateListener {
		void onStateChanged(int state);
	}

	private CallStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CallState", "Call state changed");
		CallState callState = new CallState(intent.getExtras());

		if (listener != null) {
			listener.onStateChanged(callState.getCallState(context, null, false));
		}
	}
}
