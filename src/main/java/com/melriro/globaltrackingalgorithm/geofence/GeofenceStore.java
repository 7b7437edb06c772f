/*
 * Persists geofence records in the app's private SharedPreferences, one key per field, grouped by
 * geofence id. GeofenceClient saves the base record, and GeofenceBroadcastReceiver loads it by
 * request id to check trigger locations.
 */
package com.melriro.globaltrackingalgorithm.geofence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When geofences are updated, this is used to store the geofence bucket data
 */

class GeofenceStore {
    private final SharedPreferences preferences;

    public GeofenceStore(Context c) {
        // Keys are prefixed per geofence id, so entries for different ids can share this one
        // preferences file.
        preferences = c.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Example for geo_id_0 latitude:
     * "com.melriro.telematics.geofencing.KEY_geo_id_0_com.melriro.telematics.geofencing.KEY_LATITUDE".
     */
    private String buildKey(String geofenceId, String specificKey) {
        return "com.melriro.telematics.geofencing.KEY_" + geofenceId + "_" + specificKey;
    }

    /**
     * Every field defaults to -999 when absent, and a record is returned only when all five differ
     * from it. One missing field, or a stored value of exactly -999, gives null.
     */
    public GeofenceRecord load(String geofenceId) {
        // Default magic numbers
        double latitude = preferences.getFloat(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_LATITUDE"), -999);
        double longitude = preferences.getFloat(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_LONGITUDE"), -999);
        float radius = preferences.getFloat(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_RADIUS"), -999);
        long expirationDuration = preferences.getLong(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_EXPIRATION_DURATION"), -999);
        int transitionType = preferences.getInt(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_TRANSITION_TYPE"), -999);

        if (latitude != -999 &&
                longitude != -999 &&
                radius != -999 &&
                expirationDuration != -999 &&
                transitionType != -999) {
            return new GeofenceRecord(
                    geofenceId,
                    latitude,
                    longitude,
                    radius,
                    expirationDuration,
                    transitionType
            );
        }
        return null;
    }

    public void save(String geofenceId, GeofenceRecord record) {
        SharedPreferences.Editor e = preferences.edit();
        // Latitude and longitude are narrowed to float, about seven significant digits, so a
        // reloaded centre can differ slightly from the saved one.
        e.putFloat(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_LATITUDE"), (float) record.getLatitude());
        e.putFloat(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_LONGITUDE"), (float) record.getLongitude());
        e.putFloat(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_RADIUS"), record.getRadius());
        e.putLong(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_EXPIRATION_DURATION"), record.getExpirationDuration());
        e.putInt(buildKey(geofenceId, "com.melriro.telematics.geofencing.KEY_TRANSITION_TYPE"), record.getTransitionType());
        // commit writes synchronously, so a load right after save sees the new values.
        e.commit();
    }
}
