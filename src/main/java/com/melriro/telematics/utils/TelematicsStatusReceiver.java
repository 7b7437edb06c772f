/*
 * Forwards network-state and login-finished broadcasts to a StatusListener. When the network
 * changes from offline to online, it also starts a LoginTask for a stored user id. The last
 * connection state is kept in a static field, so all instances of the receiver share it and
 * compare against the last broadcast any of them handled.
 */
package com.melriro.telematics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriro.telematics.TelematicsApplication;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.data.ConnectionUtils;

public class TelematicsStatusReceiver extends BroadcastReceiver
{
    private static final String TAG = TelematicsStatusReceiver.class.getSimpleName();
    /**
     * Seeded from TelematicsApplication.networkConnected once, when the class is loaded, not per
     * instance.
     */
    private static boolean lastConnected = TelematicsApplication.networkConnected;
    private StatusListener listener;

    public TelematicsStatusReceiver(StatusListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (action.equals("com.melriro.telematics.action.ACTION_NW_CONNECTION_CHANGED"))
        {
            Log.v(TAG, "nw connection state changed");
            // A broadcast without the extra counts as disconnected.
            boolean connected = intent.getBooleanExtra("com.melriro.telematics.PARAM_NETWORK_IS_CONNECTED", false);
            // The session of the signed-in user is renewed on an offline-to-online transition.
            if (connected && !lastConnected)
            {
                ConnectionUtils connectionUtils = ConnectionUtils.getInstance(context);
                String userId = connectionUtils.userId;
                // For example, lastConnected false, connected true and a stored id run one
                // LoginTask; a second connected broadcast then finds lastConnected true and does
                // not run another.
                if (!userId.isEmpty()) {
                    new LoginTask(context, null).execute(new Void[0]);
                }
            }
            listener.onNetworkStateChanged(connected);
            lastConnected = connected;
        }
        else if (action.equals("ACTION_LOGIN_FINISHED")) {
            listener.onLoginFinished();
        }
    }

    public interface StatusListener
    {
        void onNetworkStateChanged(boolean connected);
        void onLoginFinished();
    }
}
