/*
 * Requests GPS location updates and stops them by itself after ten fixes. startUpdates builds a
 * listener whose fixes go to handleLocation, which logs each one, increments updateCount and calls
 * stopUpdatesAfterLimit.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import shared.tools.log.AppLogger;

public class LocationUpdater {
    private Context context;
    LocationManager locationManager;
    LocationListener locationListener;

    /**
     * Counts fixes received; public and never reset in this class.
     */
    public int updateCount;

    public LocationUpdater(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void handleLocation(Location location) {
        AppLogger.verbose("Location Update" + location);
        updateCount++;
        stopUpdatesAfterLimit();
    }

    public void startUpdates() {

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handleLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Either fine or coarse permission is enough; without both, it returns without requesting
        // updates.
        if (!(ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // Minimum time 0 and distance 0 ask for every fix the GPS provider produces; this overload
        // delivers callbacks on the calling thread's Looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    public void stopUpdatesAfterLimit() {
        // Removes the listener only when the count is exactly 10, that is on the tenth fix.
        if (updateCount == 10) {
            AppLogger.verbose("stopping location updates");
            locationManager.removeUpdates(locationListener);
        }
    }
}
