package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the Mapbox Maps SDK's CameraUpdate (see com.mapbox.mapboxsdk.Mapbox): a camera
 * move, resolved against the map it is applied to.
 */
public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
