package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's PolygonOptions (see com.mapbox.mapboxsdk.Mapbox): what a new
 * area is made of.
 */
public class PolygonOptions {

    private final Polygon polygon = new Polygon();

    public PolygonOptions addAll(List<LatLng> points) {
        polygon.getPoints().addAll(points);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        polygon.setFillColor(color);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        polygon.setStrokeColor(color);
        return this;
    }

    public PolygonOptions alpha(float alpha) {
        polygon.setAlpha(alpha);
        return this;
    }

    public Polygon getPolygon() {
        return polygon;
    }
}
