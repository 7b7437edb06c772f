/*
 * Hands a PendingIntent to the system AlarmManager, and skips it when the service lookup returns
 * null.
 */
package com.melriro.telematics.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmHelper {

    public static void scheduleAlarm(Context context, PendingIntent pending) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME, unlike its WAKEUP variant, does not wake a sleeping device.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, Long.MAX_VALUE, pending);
        }
    }
}
