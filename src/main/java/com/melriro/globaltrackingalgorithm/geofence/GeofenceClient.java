/*
 * Places three concentric geofences around the device's last known location, and removes them
 * again, through a Google API client connection. start and stop record a pending action intent and
 * then call ensureConnected. onConnected reads that action and either adds geofences
 * (addCurrentLocationGeofence, then addGeofence, then GeofenceManager) or removes them. The base
 * record is saved to GeofenceStore so GeofenceBroadcastReceiver can later compare trigger
 * locations with it. When the last location is too inaccurate, an alarm makes AlarmReceiver build
 * a new client and start again five minutes later.
 */
package com.melriro.globaltrackingalgorithm.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.melriro.globaltrackingalgorithm.GeofenceOptions;
import com.melriro.globaltrackingalgorithm.GoogleApiConnector;
import com.melriro.globaltrackingalgorithm.PermissionChecker;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.time.Clock;

import java.util.ArrayList;

import shared.tools.log.AppLogger;

/**
 * Requests geofences and runs callbacks
 */

public class GeofenceClient implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Base radius in metres; the two outer geofences are multiples of it, and the five-argument
     * constructor overrides it.
     */
    private float radius = 50;

    /**
     * Set only when a retry alarm is scheduled.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    /**
     * Called from GeofenceManager's result callbacks and from connection problems here. The
     * callback may be null, and every call site checks for that.
     */
    public interface GeofenceCallback {
        public void onError(TripError error);
        public void onFailure();
    }

    private final GeofenceCallback callback;

    private final Context context;
    protected GoogleApiConnector apiWrapper;
    /**
     * The action to run once connected; written by start and stop, read by onConnected.
     */
    private Intent pendingAction;
    final GeofenceManager geofenceManager;
    final GeofenceOptions locationProvider;

    public GeofenceClient(Context context,
                          GeofenceCallback gfCallback,
                          GeofenceManager gfManager,
                          GeofenceOptions lProvider) {
        // The application context is stored, not the caller's, and this stored one is what
        // onConnected passes on.
        this.context = context.getApplicationContext();
        this.callback = gfCallback;
        this.geofenceManager = gfManager;
        this.locationProvider = lProvider;
        // This object receives both the connection and the connection-failure callbacks.
        apiWrapper = new GoogleApiConnector(
                this.context,
                LocationServices.API,
                this,
                this
        );
    }

    public GeofenceClient(Context context,
                          GeofenceCallback gfCallback,
                          GeofenceManager gfManager,
                          GeofenceOptions lProvider,
                          float initialRadius) {

        this(context, gfCallback, gfManager, lProvider);
        radius = initialRadius;
    }

    /**
     * Example with radius 50: geo_id_0 at 50 m, geo_id_1 at 350 m and geo_id_2 at 1000 m, all
     * sharing the base centre, expiry and transition type. A null record gives null, which
     * GeofenceManager reports as TripError 10.
     */
    private ArrayList<Geofence> buildGeofences (GeofenceRecord baseRecord) {
        ArrayList ofInterest = new ArrayList<Geofence>();
        if (baseRecord != null) {
            GeofenceRecord stage1Record = new GeofenceRecord(
                    "geo_id_1",
                    baseRecord.getLatitude(),
                    baseRecord.getLongitude(),
                    radius*7,
                    baseRecord.getExpirationDuration(),
                    baseRecord.getTransitionType());
            GeofenceRecord stage2Record = new GeofenceRecord(
                    "geo_id_2",
                    baseRecord.getLatitude(),
                    baseRecord.getLongitude(),
                    radius*20,
                    baseRecord.getExpirationDuration(),
                    baseRecord.getTransitionType());

            ofInterest.add(baseRecord.toGeofence());
            ofInterest.add(stage1Record.toGeofence());
            ofInterest.add(stage2Record.toGeofence());

            return ofInterest;
        }
        return null;
    }

    // Runs when a GoogleApiClient object successfully connects.
    protected void addCurrentLocationGeofence(Context context) {
        // Stops only when neither fine nor coarse location is granted. With just coarse it
        // continues, but addGeofence then requires fine and returns false.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            AppLogger.error("Location permissions not granted");
            return;
        }
        Location lastLocation = null;
        try {
            // An UnsupportedOperationException from the provider is logged and treated like a
            // missing location.
            lastLocation = locationProvider.getLastLocation(context, apiWrapper.getClient());
        } catch (UnsupportedOperationException e) {
            AppLogger.error(e.getMessage());
        }
        // With no known location an empty network Location is used. Its coordinates are 0,0 and
        // its accuracy is 0, so no retry alarm is set in that case.
        if (lastLocation == null) {
            lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
        }

        // Accuracy is in metres. Above 1000 a one-shot alarm fires five minutes later carrying the
        // current radius, and geofences are still added now at the poor location.
        if (lastLocation.getAccuracy() > 1000) {
            AppLogger.info("Geofence accuracy poor, setting an alarm to reset geofences");
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("initialRadius", radius);
            intent.setAction("com.melriro.telematics.action.START_GEOFENCE");
            // Request code 0 with an equal intent yields the same PendingIntent, so a new alarm
            // from this path replaces an earlier pending one.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, Clock.getInstance().elapsedRealtime() + 300000 /* 5 mins */, alarmIntent);
        }

        AppLogger.info("Adding geofences at location " + lastLocation.toString());

        // Build the base geofence record
        GeofenceRecord geofenceRecord = new GeofenceRecord(
                "geo_id_0",
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                radius,
                Geofence.NEVER_EXPIRE,
                Geofence.GEOFENCE_TRANSITION_EXIT
        );
        // Only the base geofence geo_id_0 is stored. The receiver finds no record for geo_id_1 or
        // geo_id_2 and reports them as not outside.
        GeofenceStore gs = new GeofenceStore(context);
        gs.save(geofenceRecord.getId(), geofenceRecord);

        addGeofence(context, geofenceRecord);
    }

    protected boolean addGeofence(Context context, GeofenceRecord record) {
        // Returns false without reaching the manager when not connected.
        if (apiWrapper.getClient() == null || !apiWrapper.getClient().isConnected()) {
            AppLogger.warn("Could not add new geofences because the google api client was not connected");
            return false;
        }


        if (record != null) {
            if (PermissionChecker.checkPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                AppLogger.error("Fine location permission not granted");
                return false;
            }

            // The outcome arrives later through the callback; true here means only that the
            // request was handed to the manager.
            geofenceManager.addGeofences(buildGeofences(record), callback);
            new StringBuilder("Adding geofence at location : ")
                    .append(record.getLatitude()).append(",")
                    .append(record.getLongitude());

            return true;
        }
        return false;
    }

    protected void connectApiClient() {
        apiWrapper.connect();
    }

    /**
     * When already connected, onConnected is called directly so the pending action runs now;
     * otherwise it runs when the connection callback arrives.
     */
    protected void ensureConnected(Context context) {
        if (apiWrapper.getClient() != null && apiWrapper.getClient().isConnected() ) {
            onConnected(null);
        } else {
            connectApiClient();
        }
    }

    protected void removeOldGeofences(final Context context) {
        AppLogger.verbose("Removing old geofences");

        geofenceManager.removeGeofences(callback);
    }

    /**
     * A later start or stop made before the connection completes replaces the earlier action, so
     * only the last one runs.
     */
    public synchronized void setPendingAction(Intent intent) {
        pendingAction = intent;
    }

    public void start(Context context) {
        setPendingAction(new Intent("com.melriro.telematics.action.START_GEOFENCE"));
        ensureConnected(context);
    }
    public void stop(Context context) {
        setPendingAction(new Intent("com.melriro.telematics.action.STOP_GEOFENCE"));
        ensureConnected(context);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The manager's client is set on every connection before any add or remove, because
        // addGeofences throws while it is unset.
        geofenceManager.setApiClient(apiWrapper.getClient());

        // UPDATE_GEOFENCE is handled like START; any other action does nothing.
        if (pendingAction == null) {
            AppLogger.error("Google Api Client for geofence connected, but no action to be done");
            return;
        } else if ("com.melriro.telematics.action.START_GEOFENCE".equals(pendingAction.getAction()) ||
                "com.melriro.telematics.action.UPDATE_GEOFENCE".equals(pendingAction.getAction())) {
            addCurrentLocationGeofence(context);
        } else if ("com.melriro.telematics.action.STOP_GEOFENCE".equals(pendingAction.getAction())) {
            removeOldGeofences(context);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the reference doc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        if (callback != null) {
            // A connection failure is reported as TripError 1, as a suspension is.
            callback.onError(new TripError(1));
        }
        AppLogger.error("GoogleApiClient connection failed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (callback != null) {
            callback.onError(new TripError(1));
        }
        AppLogger.error("GoogleApiClient connection Suspended");
    }
}
