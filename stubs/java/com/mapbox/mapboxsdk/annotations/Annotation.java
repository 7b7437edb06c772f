package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the Mapbox Maps SDK's Annotation (see com.mapbox.mapboxsdk.Mapbox): something drawn
 * on a map, which takes itself off the map it was added to.
 */
public abstract class Annotation {

    private MapboxMap mapboxMap;

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeAnnotation(this);
        }
    }
}
