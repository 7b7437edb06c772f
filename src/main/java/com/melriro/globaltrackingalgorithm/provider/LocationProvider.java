/*
 * Streams high-accuracy location fixes to the provider listener and to any registered
 * LocationListeners. start and stop set mode and then connect the inherited API client.
 * onConnected then either requests one-second updates through GeofenceOptions or removes them, so
 * mode must be set before connecting. Each fix may get a speed computed from the previous fix
 * before it is delivered as a GpsFix and passed to the listeners in the order they were added.
 * Permission and connection errors go to errorListener as TripError values.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.melriro.globaltrackingalgorithm.GeofenceOptions;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.data.GpsFix;
import shared.tools.log.AppLogger;

public class LocationProvider extends GoogleApiProvider implements LocationListener {
    protected int mode = 0; // 0 = start, 1 = stop
    protected android.location.Location lastLocation = null;
    final GeofenceOptions options;
    GtaListener errorListener;

    /**
     * Extra LocationListeners, such as LocationSpeedProvider, fed every fix after the provider
     * listener.
     */
    private final java.util.ArrayList<LocationListener> listeners;

    public LocationProvider(Context context, GeofenceOptions options) {
        super(context);
        this.options = options;
        this.listeners = new java.util.ArrayList<>();
    }

    private void requestUpdates() {
        AppLogger.debug("Starting Location Provider");
        // Without fine-location permission, updates are not requested and errorListener, if set,
        // receives the error.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if(errorListener != null)
                errorListener.onResult(new TripError(1000));
            return;
        }

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        options.requestLocationUpdates(client.getClient(), locationRequest, this);

    }

    private void removeUpdates() {
        if(client.getClient() != null)
            AppLogger.debug("Stopping Location Provider with ApiClient " + client.getClient() + " " + client.getClient().isConnected());
        options.removeLocationUpdates(client.getClient(), this);
    }

    public void addListener(com.google.android.gms.location.LocationListener locationListener) {
        listeners.add(locationListener);
    }

    public void removeListener(com.google.android.gms.location.LocationListener locationListener) {
        listeners.remove(locationListener);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(mode == 0)
            requestUpdates();
        else
            removeUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppLogger.error("Location provider failed to connect to Google Client  API");
        if(errorListener != null)
            errorListener.onResult(new TripError(1));
    }

    @Override
    public void onLocationChanged(android.location.Location location) {

        // Calculate the speed in m/s
        if(location != null)
            if(!location.hasSpeed() && location.getSpeed() <= 0.0 && lastLocation != null && location.getAccuracy() < 50.0 &&
                    lastLocation.getAccuracy() < 50.0) {
                double distance = location.distanceTo(lastLocation);
                // Fix times are in milliseconds, so the gap is converted to seconds; e.g. 12 m
                // covered in 1000 ms gives 12 m/s.
                double timeDiff = (location.getTime() - lastLocation.getTime())/1000.0;

                double calcSpeed = distance / timeDiff;
                // The result is kept only for gaps between 0 and 5 s and a nonzero speed, so a
                // zero or negative gap, which makes the division meaningless, is discarded.
                if(timeDiff > 0 && timeDiff < 5) {
                    AppLogger.info("Calculated Speed in m/s "+calcSpeed);
                    if(calcSpeed != 0.0) {
                        location.setSpeed((float) calcSpeed);
                    }
                } else
                    AppLogger.warn("Unable to calculate speed");
            }

        // Kept even when null, in which case the next fix skips the speed calculation.
        this.lastLocation = location;

        if(this.listener != null) this.listener.deliver(new GpsFix(location));
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onLocationChanged(location);
        }
    }

    @Override
    public void start() {
        // mode is set before connecting so onConnected sees a start rather than a previous stop.
        mode = 0;
        AppLogger.debug("Trying to start Location Provider");
        super.start();
    }

    @Override
    public void stop() {
        mode = 1;
        AppLogger.debug("Trying to stop Location Provider");
        super.stop();
    }
}
