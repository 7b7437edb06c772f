package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's PolylineOptions (see com.mapbox.mapboxsdk.Mapbox): what a new
 * line is made of.
 */
public class PolylineOptions {

    private final Polyline polyline = new Polyline();

    public PolylineOptions addAll(List<LatLng> points) {
        polyline.getPoints().addAll(points);
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.setColor(color);
        return this;
    }

    public PolylineOptions alpha(float alpha) {
        polyline.setAlpha(alpha);
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.setWidth(width);
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
