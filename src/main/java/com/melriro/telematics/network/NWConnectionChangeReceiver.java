/*
 * Turns the system's Wi-Fi supplicant, Wi-Fi network-state and connectivity broadcasts into one
 * app-local broadcast that carries a connected flag. Each action sets isConnected and may suppress
 * the update. An action not listed here broadcasts false.
 */
package com.melriro.telematics.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NWConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NWConnectionChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isConnected = false;
        boolean updateState = true;
        NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

        Log.d(TAG, intent.toString());

        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only this branch sets state, so a CONNECTING state suppresses the broadcast only for
            // Wi-Fi network-state changes.
            state = ni.getState();
            isConnected = ni.isConnected();

        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if (ni == null) {
                isConnected = false;
                updateState = true;

            } else if (ni.isConnectedOrConnecting()) {
                // Example: a mobile network in CONNECTING state gives isConnected false with
                // updateState true, so false is broadcast.
                isConnected = (ni.getState() == NetworkInfo.State.CONNECTED);
                // wifi changes are reported through the wifi actions
                updateState = (ni.getType() != ConnectivityManager.TYPE_WIFI);

            } else {
                // An active network that is neither connected nor connecting sends nothing.
                isConnected = false;
                updateState = false;
            }
        }

        // A null active network sends false, and a connected non-Wi-Fi network sends true.
        if (state != NetworkInfo.State.CONNECTING && updateState) {
            Intent changedIntent = new Intent("com.melriro.telematics.action.ACTION_NW_CONNECTION_CHANGED");
            changedIntent.putExtra("com.melriro.telematics.PARAM_NETWORK_IS_CONNECTED", isConnected);
            // A local broadcast, so only receivers registered in this app's process get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(changedIntent);
        }
    }
}
