package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;

/**
 * Stand-in for the Mapbox Maps SDK's MapboxMapOptions (see com.mapbox.mapboxsdk.Mapbox): the first
 * camera of a new map view. The stand-in draws on the view itself, so texture mode changes nothing.
 */
public class MapboxMapOptions {

    private CameraPosition camera;
    private boolean textureMode;

    public MapboxMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public MapboxMapOptions textureMode(boolean textureMode) {
        this.textureMode = textureMode;
        return this;
    }

    CameraPosition getCamera() {
        return camera;
    }
}
