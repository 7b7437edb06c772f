package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's BasePointCollection (see com.mapbox.mapboxsdk.Mapbox): the
 * points and opacity of a line or an area.
 */
public abstract class BasePointCollection extends Annotation {

    private List<LatLng> points = new ArrayList<>();
    private float alpha = 1f;

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
