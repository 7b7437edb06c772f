/*
 * In-memory bitmap cache for Volley's ImageLoader, keyed by request URL.
 */
package com.melriro.telematics.network;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    public BitmapLruCache() {
        // LruCache counts each entry as 1 by default, so this holds at most 20 bitmaps, and a 21st
        // evicts the least recently used.
        cache = new LruCache<>(20);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
