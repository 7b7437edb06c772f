/*
 * Reads the state string from phone-state broadcast extras. getCallState then converts either that
 * string or the TelephonyManager's live state into the app's own call codes. Ringing and off-hook
 * keep distinct codes, and everything else, including unknown strings, shares one.
 */
package com.melriro.distracteddriverrecognition.callstate;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class CallState {
    private String state;

    public CallState(Bundle extras) {
        if (extras != null) {
            // Stays null when extras are null or lack EXTRA_STATE, which makes getCallState query
            // the manager instead.
            state = extras.getString(TelephonyManager.EXTRA_STATE);
        }
    }

    private int parseState() {
        if (state != null) {
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                return TelephonyManager.CALL_STATE_IDLE;
            }
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                return TelephonyManager.CALL_STATE_RINGING;
            }
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                return TelephonyManager.CALL_STATE_OFFHOOK;
            }
        }
        // An unknown string counts as idle, which mapCallState then turns into 2.
        return TelephonyManager.CALL_STATE_IDLE;
    }

    public int getCallState(Context context, TelephonyManager manager, boolean fromManager) {
        int telephonyState;
        // The manager is dereferenced only on this branch, so it may be null when fromManager is
        // false and a state string was read.
        if (fromManager || state == null) {
            telephonyState = manager.getCallState();
        } else {
            telephonyState = parseState();
        }
        return mapCallState(telephonyState);
    }

    // Maps telephony states to 0 ringing, 1 off-hook, 2 anything else
    private int mapCallState(int telephonyState) {
        switch (telephonyState) {
            case TelephonyManager.CALL_STATE_RINGING:
                return 0;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return 1;
            default:
                return 2;
        }
    }

}
