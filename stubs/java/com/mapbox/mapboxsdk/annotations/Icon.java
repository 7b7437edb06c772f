package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

/**
 * Stand-in for the Mapbox Maps SDK's Icon (see com.mapbox.mapboxsdk.Mapbox): the image of a marker.
 */
public class Icon {

    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
