/*
 * Immutable value holding one circular geofence's id, centre, radius in metres, expiry and
 * transition mask. toGeofence converts it to a Play services Geofence. GeofenceClient derives
 * larger rings from it, and GeofenceStore persists and reloads it field by field.
 */
package com.melriro.globaltrackingalgorithm.geofence;

import com.google.android.gms.location.Geofence;

/**
 * Data model for Geofence object.
 * Does not support the loitering delay attribute.
 */

class GeofenceRecord {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    public GeofenceRecord(String id, double latitude, double longitude, float radius, long expirationDuration, int transitionType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransitionType() {
        return transitionType;
    }

    // Uses the GeofenceRecord fields to build a Google Geofence object.
    public Geofence toGeofence() {
        // Loitering delay and responsiveness stay at builder defaults. transitionType is passed as
        // a bit mask, such as GEOFENCE_TRANSITION_EXIT used by GeofenceClient.
        return (new Geofence.Builder())
                .setRequestId(id)
                .setTransitionTypes(transitionType)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .build();
    }
}
