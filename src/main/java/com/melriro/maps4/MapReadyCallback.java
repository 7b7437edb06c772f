package com.melriro.maps4;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

/**
 * Completes setup once the map exists. listener.onMapReady runs last, after handlers, language and
 * location are in place.
 */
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

        mapboxMap.s0(new MarkerClickCallback(this));

        delegate.mapboxMap.o0(new InfoWindowAdapter(this));
        delegate.mapboxMap.r0(new InfoWindowClickCallback(this));

        delegate.mapboxMap.t0(new PolylineClickCallback(this));

        delegate.mapboxMap.f(new CameraIdleCallback(this));
        delegate.setMapLanguage(delegate.mapboxMap, delegate.mapView);
        // Picks up a location request made before the map was ready.
        if (delegate.locationEnabled) {
            delegate.enableLocation(context);
        }

        listener.onMapReady();
    }
}
