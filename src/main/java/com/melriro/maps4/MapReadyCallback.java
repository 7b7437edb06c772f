/*
 * Runs once Mapbox finishes loading the map asynchronously. It publishes the MapboxMap into the
 * delegate, wires the click, info window and camera-idle handlers, which all reach back through
 * this object, applies the map language and turns on location if it was requested.
 */
package com.melriro.maps4;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

class MapReadyCallback implements OnMapReadyCallback {
    final MapboxMapDelegate delegate;
    final MapEventListener listener;
    final Context context;
    MapReadyCallback(MapboxMapDelegate delegate, MapEventListener listener, Context context) {
        this.delegate = delegate;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        delegate.mapboxMap = mapboxMap;

        mapboxMap.setOnMarkerClickListener(new MarkerClickCallback(this));

        delegate.mapboxMap.setInfoWindowAdapter(new InfoWindowAdapter(this));
        delegate.mapboxMap.setOnInfoWindowClickListener(new InfoWindowClickCallback(this));

        delegate.mapboxMap.setOnPolylineClickListener(new PolylineClickCallback(this));

        delegate.mapboxMap.addOnCameraIdleListener(new CameraIdleCallback(this));
        delegate.setMapLanguage(delegate.mapboxMap, delegate.mapView);
        // Covers setMyLocationEnabled calls made before the map existed, when enableLocation could
        // not yet act.
        if (delegate.locationEnabled) {
            delegate.enableLocation(context);
        }

        // Called last, so the listener sees a map with every handler attached.
        listener.onMapReady();
    }
}
