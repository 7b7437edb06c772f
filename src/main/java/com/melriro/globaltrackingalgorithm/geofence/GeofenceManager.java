/*
 * Adds and removes geofences through GeofencingApi, using a GoogleApiClient given by setApiClient,
 * which must be called before addGeofences. Both operations use one shared PendingIntent, so later
 * transitions are broadcast to a package-local intent. Removal clears every geofence registered
 * with that PendingIntent. Results come back asynchronously and reach the GeofenceCallback:
 * unavailability as TripError 10, success through onFailure.
 */
package com.melriro.globaltrackingalgorithm.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.melriro.globaltrackingalgorithm.PermissionChecker;
import com.melriro.globaltrackingalgorithm.TripError;

import java.util.ArrayList;

import shared.tools.log.AppLogger;

/**
 * Handles addition and removal of geofences on the Google Api Client.
 */

public class GeofenceManager {
    private final GeofencingApi geofencingApi;
     /**
      * Null until setApiClient is called; GeofenceClient sets it in onConnected.
      */
     private GoogleApiClient apiClient;
     private final Context context;

    public GeofenceManager(GeofencingApi api, Context applicationContext) {
        geofencingApi = api;
        context = applicationContext;
    }

    /**
     * Uses the same action and request code 0 on every call. Removal is keyed on this
     * PendingIntent, and FLAG_UPDATE_CURRENT keeps any earlier one.
     */
    private PendingIntent createPendingIntent(Context context) {
        // setPackage limits delivery of the transition broadcast to this app.
        Intent geofenceIntent = new Intent("c.i.gta.geofence");
        geofenceIntent.setPackage(context.getPackageName());
        // Mutable so Play services can add the geofencing event extras that
        // GeofencingEvent.fromIntent reads on the receiving side.
        return PendingIntent.getBroadcast(context, 0, geofenceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private GeofencingRequest buildRequest(ArrayList<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Notify immediately if we are already outside a geofence
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        // The list from GeofenceClient holds three geofences, so one request registers all rings
        // together.
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Checks run in order. A missing client throws. Missing fine location permission returns
     * without calling the callback. A null or empty list reports TripError 10. Success is reported
     * through onFailure, which the callback (GeofenceMonitor) takes as ready.
     */
    public void addGeofences(ArrayList<Geofence> geofences, final GeofenceClient.GeofenceCallback callback) {
        if (apiClient == null) {
            AppLogger.error("Developer typo, the Google Api Client should always be set");
            throw new RuntimeException("Developer typo, the Google Api Client should always be set");
        }

        if (PermissionChecker.checkPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            AppLogger.error("Geofences not added, permissions not granted");
            return;
        }

        // An empty list is reported the same way as a null one, as TripError 10.
        if (geofences == null || geofences.size() <= 0) {
            if (callback != null) {
                callback.onError(new TripError(10));
            }
            return;
        }

        // A null PendingResult is reported as an error, like an empty list.
        PendingResult<Status> pending = geofencingApi.addGeofences(apiClient, buildRequest(geofences), createPendingIntent(context));
        if (pending == null) {
            if (callback != null) {
                callback.onError(new TripError(10));
            }
            return;
        }
        pending.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                AppLogger.info("Geofence monitoring result callback: " + status.getStatus()
                        + " for " + "Adding geofence");
                // Status codes other than GEOFENCE_NOT_AVAILABLE and the two success codes lead to
                // no callback call at all.
                if (status.getStatus().getStatusCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                    if (callback != null) {
                        callback.onError(new TripError(10));
                    }
                }
                if (status.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS ||
                        status.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS_CACHE) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    public void removeGeofences(final GeofenceClient.GeofenceCallback callback) {
        AppLogger.info("Removing geofences");
        // Removal is keyed only by the shared PendingIntent, so it clears geo_id_0, geo_id_1 and
        // geo_id_2 at once rather than naming ids.
        PendingResult<Status> removalStatus = geofencingApi.removeGeofences(apiClient,
                createPendingIntent(context));
        removalStatus.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                AppLogger.info("Geofence monitoring result callback: " +
                        status.getStatus() + " for " + "Removing geofence");
                // Results are mapped to the callback exactly as for adding: unavailability becomes
                // TripError 10 and success becomes onFailure.
                if (status.getStatus().getStatusCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                    if (callback != null) {
                        callback.onError(new TripError(10));
                    }
                }
                if (status.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS  ||
                        status.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS_CACHE) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Replacing the client affects only later add and remove calls; requests already sent keep
     * their own pending results.
     */
    public void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
