/*
 * Forwards info window clicks to the event listener as the MarkerOptions2 that the marker
 * synchronizer matches to the native marker, then returns false to Mapbox.
 */
package com.melriro.maps4;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

class InfoWindowClickCallback implements MapboxMap.OnInfoWindowClickListener {
    final MapReadyCallback delegate;
    InfoWindowClickCallback(MapReadyCallback delegate) {this.delegate = delegate;}
    @Override
    public boolean onInfoWindowClick(Marker marker) {
        delegate.listener.onMarkerInfoClick(delegate.delegate.markerSync.findItem(marker));
        return false;
    }
}
