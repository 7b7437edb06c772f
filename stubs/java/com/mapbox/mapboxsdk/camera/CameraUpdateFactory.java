package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Stand-in for the Mapbox Maps SDK's CameraUpdateFactory (see com.mapbox.mapboxsdk.Mapbox). Moves
 * that leave out the zoom keep the map's present one; fitting bounds asks the map for the camera
 * that shows them inside its view less the padding.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return map -> position;
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).build();
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).zoom(zoom).build();
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return map -> map.getCameraForLatLngBounds(bounds, new int[]{padding, padding, padding, padding});
    }
}
