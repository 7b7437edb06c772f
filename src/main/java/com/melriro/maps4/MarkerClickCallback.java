/*
 * Handles marker taps by finding the marker's MarkerOptions2 and asking the event listener, and
 * centers the map on the marker when the listener consumes the tap.
 */
package com.melriro.maps4;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

class MarkerClickCallback implements MapboxMap.OnMarkerClickListener {
    final MapReadyCallback delegate;
    MarkerClickCallback(MapReadyCallback delegate) {this.delegate = delegate;}
    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerOptions2 options = delegate.delegate.markerSync.findItem(marker);
        if (options != null) {
            boolean consumed = delegate.listener.onMarkerClick(options);
            if (consumed) {
                delegate.delegate.setCenter(options.getPosition());
            }
            // The listener's answer is inverted: a true from the listener returns false, so Mapbox
            // goes on with its default marker handling.
            return !consumed;
        }
        return false;
    }
}
