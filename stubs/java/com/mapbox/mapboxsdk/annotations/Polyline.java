package com.mapbox.mapboxsdk.annotations;

/**
 * Stand-in for the Mapbox Maps SDK's Polyline (see com.mapbox.mapboxsdk.Mapbox): a line through
 * its points.
 */
public class Polyline extends BasePointCollection {

    private int color = 0xFF000000;
    private float width = 10;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
