package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox Maps SDK's MarkerOptions (see com.mapbox.mapboxsdk.Mapbox): what a new
 * marker is made of.
 */
public class MarkerOptions {

    LatLng position;
    Icon icon;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public Marker getMarker() {
        return new Marker(this);
    }
}
