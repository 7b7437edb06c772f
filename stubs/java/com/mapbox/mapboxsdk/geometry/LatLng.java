package com.mapbox.mapboxsdk.geometry;

import android.location.Location;

/**
 * Stand-in for the Mapbox Maps SDK's LatLng (see com.mapbox.mapboxsdk.Mapbox): a position in
 * degrees.
 */
public class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
