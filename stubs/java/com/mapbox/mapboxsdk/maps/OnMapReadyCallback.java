package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (see com.mapbox.mapboxsdk.Mapbox).
 */
public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
