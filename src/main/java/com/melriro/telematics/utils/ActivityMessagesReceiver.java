/*
 * Logs each received broadcast action. When the action is the minimize-entire-application one and
 * a MinimizeListener is held, it tells that listener to minimize.
 */
package com.melriro.telematics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityMessagesReceiver extends BroadcastReceiver
{
    public static final String TAG = "---" + ActivityMessagesReceiver.class.getName();
    /**
     * When null, the minimize broadcast is only logged.
     */
    private MinimizeListener listener;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        Log.d(TAG, action);
        if (action.equals("com.melriro.telematics.utils.MINIMIZE_ENTIRE_APPLICATION"))
        {
            if (listener != null)
            {
                listener.onMinimize();
            }
        }
    }

    public interface MinimizeListener
    {
        void onMinimize();
    }
}
