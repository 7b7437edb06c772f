/*
 * Supplies Mapbox with info window views by mapping the native marker back to its MarkerOptions2
 * through the delegate's marker synchronizer and asking the event listener to build the view.
 */
package com.melriro.maps4;

import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

class InfoWindowAdapter implements MapboxMap.InfoWindowAdapter {
    final MapReadyCallback delegate;
    InfoWindowAdapter(MapReadyCallback delegate) {this.delegate = delegate;}
    @Override
    public View getInfoWindow(Marker marker) {
        return delegate.listener.getInfoContents(delegate.context, delegate.delegate.markerSync.findItem(marker), null);
    }
}
