/*
 * Measures the distance between two app coordinates by converting each to a Google Maps LatLng and
 * using SphericalUtil.
 */
package com.melriro.maps;

import com.google.android.gms.maps.model.LatLng;

import app.geocoding.LatLng2;

import com.google.maps.android.SphericalUtil;

public class DistanceCalculator {

    /**
     * The result is in metres, narrowed from double to float.
     */
    public static float distance(LatLng2 startPoint, LatLng2 endPoint) {
        return (float) SphericalUtil.computeDistanceBetween(
                new LatLng(startPoint.getLatitude(), startPoint.getLongitude()),
                new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));

    }


}
