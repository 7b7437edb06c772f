package com.melriro.telematics;

/**
 * A parent fragment that hosts a map fragment and is told when its map has loaded.
 */
public interface MapContainerFragment {

    void onMapLoaded();
}
