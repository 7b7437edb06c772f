package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk), whose
 * map view needs the pre-AndroidX support library and a native renderer that can't load here: the
 * SDK's entry point, which keeps the application context and the access token.
 */
public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        instance = new Mapbox(context.getApplicationContext(), accessToken);
        return instance;
    }
}
