/*
 * Restores work after the device boots: the badge reminder, the snooze schedule, OBD adapter
 * connections for a signed-in user, trip detection and the user profile. The intent's action is
 * not checked, so any broadcast this receiver is registered for runs the same steps.
 */
package com.melriro.telematics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.reminder.ReminderScheduler;
import com.melriro.telematics.snooze.SnoozeManager;
import com.melriro.telematics.snooze.SnoozeScheduler;
import com.melriro.telematics.tripdetection.TripManager;

/**
 * Class that receives broadcast notification when the phone boot completed.
 */
public class BootCompleteReceiver extends BroadcastReceiver
{
    private static final String TAG = BootCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "after reboot");

        ReminderScheduler scheduler = new ReminderScheduler();
        scheduler.schedule(context);

        SnoozeScheduler schedulerSnooze = new SnoozeScheduler(context);
        schedulerSnooze.schedule(SnoozeManager.getInstance(context));

        // OBD adapters reconnect for a signed-in user; OBDManager reads their Bluetooth addresses
        // from its stored adapters.
        String userId = ConnectionUtils.getInstance(context).userId;
        if (userId != null && !userId.isEmpty())
        {
            OBDManager.connect(context);
        }
        // stopDetector runs before startTripDetection, so detection is stopped and then started
        // again rather than only started.
        TripManager.getInstance(context).stopDetector(context);
        TripManager.getInstance(context).startTripDetection(context);

        SessionManager.getInstance().getUserProfile(context);
    }
}
