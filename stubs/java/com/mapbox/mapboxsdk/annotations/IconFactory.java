package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Mapbox Maps SDK's IconFactory (see com.mapbox.mapboxsdk.Mapbox): makes marker
 * icons from bitmaps.
 */
public final class IconFactory {

    private static IconFactory instance;

    private IconFactory() {
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
