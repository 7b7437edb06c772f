/*
 * Rebuilds geofences when the delayed broadcast scheduled by GeofenceClient arrives. For the start
 * action it reads the radius extra and starts a fresh GeofenceClient with no callback.
 */
package com.melriro.globaltrackingalgorithm.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationServices;
import com.melriro.globaltrackingalgorithm.GeofenceOptions;

import shared.tools.log.AppLogger;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info("Alarm received with action " + intent.getAction());
        // Only the start action is handled; any other action is logged and ignored.
        if (intent.getAction().equals("com.melriro.telematics.action.START_GEOFENCE")) {
            // Falls back to 50 metres when the alarm intent carries no radius extra.
            float r = intent.getFloatExtra("initialRadius", 50);
            AppLogger.info("Restarting geofences");
            GeofenceClient gc = new GeofenceClient(context,
                    null,
                    new GeofenceManager(LocationServices.GeofencingApi, context),
                    new GeofenceOptions(),
                    r);
            gc.start(context);
        }
    }
}
