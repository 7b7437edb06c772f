/*
 * Holds the settings for drawing one circle: center, radius, fill and stroke colors, stroke width,
 * tag, visibility and priority. Setters return the same instance so calls can be chained.
 * copyFrom, the copy constructor and isSameAs let callers duplicate a set of options and check
 * whether two sets differ.
 */
package com.melriro.maps4;

import app.geocoding.LatLng2;

public class CircleOptions implements BaseMap.Copyable<CircleOptions> {
    protected LatLng2 center;
    private int strokeColor = 0x882196F3;
    protected float strokeWidth;
    private int fillColor = 0x3364B5F6;
    protected Object tag;
    protected boolean visible = true;
    /**
     * Radius starts at 500 and stroke width at the Java default of 0 until their setters are
     * called.
     */
    private float radius = 500;
    protected int priority;

    public CircleOptions() {

    }

    public CircleOptions(CircleOptions other) {
        copyFrom(other);
    }

    @Override
    public CircleOptions copy(CircleOptions other) {
        // Ignores this instance and builds a fresh object from other alone.
        return new CircleOptions(other);
    }

    @Override
    public void copyFrom(CircleOptions other) {
        // Plain assignment, so center and tag end up shared with other, not cloned.
        this.center = other.center;
        this.tag = other.tag;
        this.priority = other.priority;
        this.strokeWidth = other.strokeWidth;
        this.visible = other.visible;
        this.fillColor = other.fillColor;
        this.strokeColor = other.strokeColor;
        this.radius = other.radius;
    }

    @Override
    public boolean isSameAs(CircleOptions other) {
        // Center and tag match only when they are the very same object, so two separately built
        // centers with equal values count as different. Float == makes a NaN radius or stroke
        // width never match, even against itself.
        return  this.visible == other.visible &&
                this.center == other.center &&
                this.fillColor == other.fillColor &&
                this.strokeColor == other.strokeColor &&
                this.strokeWidth == other.strokeWidth &&
                this.priority == other.priority &&
                this.tag == other.tag &&
                this.radius == other.radius
                ;
    }

    public float getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public LatLng2 getCenter() {
        return center;
    }

    public CircleOptions setCenter(LatLng2 center) {
        this.center = center;
        return this;
    }

    public CircleOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
