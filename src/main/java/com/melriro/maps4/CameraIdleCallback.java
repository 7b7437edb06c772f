/*
 * When the Mapbox camera stops moving, reads its position from the map held by the shared
 * MapReadyCallback's delegate. It reports target, zoom and bearing to the event listener, with
 * zoom and bearing narrowed from double to float.
 */
package com.melriro.maps4;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.geocoding.LatLng2;

class CameraIdleCallback implements MapboxMap.OnCameraIdleListener {
    final MapReadyCallback delegate;
    CameraIdleCallback(MapReadyCallback delegate) {this.delegate = delegate;}

    @Override
    public void onCameraIdle() {
        CameraPosition position = delegate.delegate.mapboxMap.getCameraPosition();
        delegate.listener.onCameraChange(new LatLng2(position.target.getLatitude(), position.target.getLongitude()),
                (float) position.zoom, (float) position.bearing);
    }
}
