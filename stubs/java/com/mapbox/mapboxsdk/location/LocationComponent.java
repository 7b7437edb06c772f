package com.mapbox.mapboxsdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Mapbox Maps SDK's LocationComponent (see com.mapbox.mapboxsdk.Mapbox): the
 * device's position on the map, taken from the system's LocationManager (the newest last-known
 * fix of its providers) once activated.
 */
public class LocationComponent {

    private LocationManager locationManager;
    private boolean enabled;
    private int renderMode;

    public void activateLocationComponent(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * Null before activation or without any fix; the caller holds the location permission.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Location newest = null;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }
}
