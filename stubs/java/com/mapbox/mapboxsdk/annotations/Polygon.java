package com.mapbox.mapboxsdk.annotations;

/**
 * Stand-in for the Mapbox Maps SDK's Polygon (see com.mapbox.mapboxsdk.Mapbox): a filled area
 * inside its points.
 */
public class Polygon extends BasePointCollection {

    private int fillColor = 0xFF000000;
    private int strokeColor = 0xFF000000;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
