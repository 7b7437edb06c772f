/*
 * Reports polyline taps to the event listener as the Line that the delegate's line synchronizer
 * matches to the clicked native polyline.
 */
package com.melriro.maps4;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.maps.MapboxMap;

class PolylineClickCallback implements MapboxMap.OnPolylineClickListener {
    final MapReadyCallback delegate;
    PolylineClickCallback(MapReadyCallback delegate) {this.delegate = delegate;}
    @Override
    public void onPolylineClick(Polyline polyline) {
        delegate.listener.onLineClick(delegate.delegate.lineSync.findItem(polyline));
    }
}
