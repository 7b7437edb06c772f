/*
 * Watches phone-state broadcasts and turns each one into a call code through CallState. A changed
 * code goes to the detector listener as an IntEvent with second argument 1, and to every added
 * CallStateListener. start also reads the current state from the TelephonyManager, so listeners
 * learn it without waiting for a broadcast.
 */
package com.melriro.distracteddriverrecognition.callstate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.event.IntEvent;
import app.detect.receiver.BroadcastDetector;

import java.util.ArrayList;
import java.util.List;

public class CallStateMonitor extends BroadcastDetector {

    /**
     * Starts at 2, so a start while idle notifies nobody, while a start during ringing or off-hook
     * does.
     */
    private int lastState = 2;
    private final List<CallStateReceiver.CallStateListener> listeners = new ArrayList<>();
    private final TelephonyManager telephonyManager;

    public CallStateMonitor(Context context, TelephonyManager telephonyManager) {
        super(context);
        this.telephonyManager = telephonyManager;
    }

    private void notifyState(int state) {
        Log.d("DDR", "Call state changed to " + state);
        if (lastState != state) {
            if (listener != null) {
                listener.onResult(new IntEvent(state, 1));
            }
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onStateChanged(state);
            }
        }
        lastState = state;
    }

    @Override
    public boolean start() {
        super.start();
        if (context != null) {
            // With null extras the string stays unset, and fromManager true reads the manager's
            // live state.
            notifyState(new CallState(null).getCallState(context, telephonyManager, true));
        }
        return true;
    }

    @Override
    public boolean stop() {
        return super.stop();
    }

    @Override
    protected IntentFilter createIntentFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        CallState callState = new CallState(intent.getExtras());
        // Without a detector listener the broadcast is dropped entirely, so CallStateListeners get
        // nothing and lastState is not updated.
        if (listener != null) {
            notifyState(callState.getCallState(context, telephonyManager, false));
        }
    }

    public void addListener(CallStateReceiver.CallStateListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per change.
        listeners.add(listener);
    }
}
