package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Stand-in for the Mapbox Maps SDK's Projection (see com.mapbox.mapboxsdk.Mapbox): turns positions
 * into view pixels and back through the Web Mercator projection, with 512-pixel tiles (the world
 * is 512 * 2^zoom pixels wide) and the camera target at the middle of the view.
 */
public class Projection {

    private static final double MAX_LATITUDE = 85.051128;

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    /**
     * The box between the positions at the view's top-left and bottom-right corners.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(0, 0);
        LatLng southEast = fromScreenLocation(map.width(), map.height());
        return new VisibleRegion(new LatLngBounds(northWest.getLatitude(), southEast.getLongitude(),
                southEast.getLatitude(), northWest.getLongitude()));
    }

    PointF toScreenLocation(LatLng position) {
        CameraPosition camera = map.getCameraPosition();
        return new PointF(
                (float) (x(position.getLongitude(), camera.zoom) - x(camera.target.getLongitude(), camera.zoom) + map.width() / 2d),
                (float) (y(position.getLatitude(), camera.zoom) - y(camera.target.getLatitude(), camera.zoom) + map.height() / 2d));
    }

    LatLng fromScreenLocation(float screenX, float screenY) {
        CameraPosition camera = map.getCameraPosition();
        return new LatLng(
                latitude(y(camera.target.getLatitude(), camera.zoom) + screenY - map.height() / 2d, camera.zoom),
                longitude(x(camera.target.getLongitude(), camera.zoom) + screenX - map.width() / 2d, camera.zoom));
    }

    static double worldSize(double zoom) {
        return 512 * Math.pow(2, zoom);
    }

    static double x(double longitude, double zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double y(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(clampLatitude(latitude)));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double x, double zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    static double latitude(double y, double zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / worldSize(zoom))));
    }

    static double clampLatitude(double latitude) {
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }
}
