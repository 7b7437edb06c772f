/*
 * Approximate geographic helpers on a spherical Earth with a 6,371 km radius, for measuring the
 * distance between two points and for moving a point by a distance along a bearing.
 */
package com.melriro.telematics.utils;

import app.geocoding.LatLng2;

public class GeoUtils {

  public static double distanceMeters(LatLng2 from, LatLng2 to) {
    final int EARTH_RADIUS_METERS = 6371000;

    // Flat-earth approximation: the longitude difference is scaled by the cosine of the start
    // latitude and combined with the latitude difference by Pythagoras. For example, 0.01° of
    // latitude is about 0.0001745 rad × 6,371,000 ≈ 1112 m.
    double latitudeFrom = Math.toRadians(to.latitude - from.latitude);
    double longitudeFrom = Math.toRadians(to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));

    return Math.sqrt(latitudeFrom * latitudeFrom + longitudeFrom * longitudeFrom) * EARTH_RADIUS_METERS;
  }

  public static LatLng2 offsetPosition(LatLng2 from, double distance, double bearing) {
    // Bearing is in degrees, where the cosine gives the north component and the sine gives the
    // east component, so 0 moves north and 90 moves east.
    double bearing_radians = Math.toRadians(bearing);
    final int EARTH_RADIUS_METERS = 6371000;
    double delta_angle_lat = distance / EARTH_RADIUS_METERS;

    double delta_angle_lng = Math.sin(bearing_radians);
    delta_angle_lng *= distance;

    double result_lat = Math.cos(bearing_radians);

    result_lat *= delta_angle_lat;
    // For example, 1000 m at bearing 0 adds 1000 / 6,371,000 rad ≈ 0.00899° of latitude, and the
    // longitude is unchanged because sin 0 = 0.
    result_lat = Math.toDegrees(result_lat) + from.latitude;

    // The east offset is divided by the radius of the circle of latitude at the new latitude, so
    // one metre spans more degrees of longitude nearer the poles.
    double result_lng = Math.cos(Math.toRadians(result_lat));
    result_lng *= EARTH_RADIUS_METERS;
    result_lng = delta_angle_lng / result_lng;

    result_lng = Math.toDegrees(result_lng) + from.longitude;

    return new LatLng2(result_lat, result_lng);
  }
}
