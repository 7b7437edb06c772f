package com.melriro.telematics.network;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache implements com.android.volley.toolbox.h_2.e_2 {

    private final LruCache<String, Bitmap> cache;

    public BitmapLruCache() {
        cache = new LruCache<>(20);
    }

    @Override
    public Bitmap a(String url) {
        return cache.get(url);
    }

    @Override
    public void b(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
