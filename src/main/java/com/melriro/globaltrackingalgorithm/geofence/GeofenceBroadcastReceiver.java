/*
 * Receives geofence transition broadcasts and only logs them. For each triggering geofence it
 * looks up the stored record by request id in GeofenceStore. It then reports whether the
 * triggering location lies more than 50 metres from that record's centre. Null events and error
 * events are logged and nothing else happens.
 */
package com.melriro.globaltrackingalgorithm.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import shared.tools.log.AppLogger;

/**
 * Broadcast Receiver class for geofence triggers
 */

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    public GeofenceBroadcastReceiver() {
    }

    /**
     * Returns null when no store is given or the store holds no complete record for the id.
     */
    private GeofenceRecord findGeofence(GeofenceStore gs, String requestId) {
        GeofenceRecord ofInterest = null;
        if (gs != null) {
            ofInterest =  gs.load(requestId);
        }

        return ofInterest;
    }

    /**
     * The distance from the stored centre is compared with a fixed 50 metres, whatever the
     * record's own radius is. A missing record counts as not outside.
     */
    private boolean isOutsideGeofence(GeofenceRecord gfRecord, Location l) {
        if (gfRecord != null) {
            // The provider name is only a label; this Location just holds the centre coordinates
            // for distanceTo.
            Location gfLoc = new Location("not_a_location_provider");
            gfLoc.setLatitude(gfRecord.getLatitude());
            gfLoc.setLongitude(gfRecord.getLongitude());

            float dst = gfLoc.distanceTo(l);
            if (dst > 50) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder gfBuilder = new StringBuilder();

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            Log.e("Geofence", "Geofence transition but the geofencing event was null");
            return;
        }
        if (event.hasError()) {
            int errorCode = event.getErrorCode();
            Log.e("Geofence", gfBuilder.append("\nLocation Services error: " + errorCode).toString());

        } else {
            Location l = event.getTriggeringLocation();
            List<Geofence> geofenceList =event.getTriggeringGeofences();

            GeofenceStore gs = new GeofenceStore(context);

            gfBuilder.append("GeofenceTransition transition type ").append(event.getGeofenceTransition());
            // A null list means no geofences were named, so only the transition type is logged.
            if (geofenceList != null) {
                for (Geofence gf : geofenceList) {
                    AppLogger.info("Just broke geofence " + gf.getRequestId());
                    gfBuilder.append(gf.toString());
                    gfBuilder.append("\n");
                    gfBuilder.append(" outside: ").append(isOutsideGeofence(findGeofence(gs, gf.getRequestId()), l));
                }
            } else {
                gfBuilder.append(" GeofenceTransition transition location NULL");
            }
            Log.d("Geofence", gfBuilder.toString());
        }
    }
}
