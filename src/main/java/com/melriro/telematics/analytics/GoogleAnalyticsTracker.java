package com.melriro.telematics.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Sends hits built with HitBuilders. There is no analytics service here: a hit is written to the
 * log and counted.
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalyticsTracker instance;

    private int hitCount;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getTracker(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public synchronized void send(Map<String, String> hit) {
        hitCount++;
        Log.i(TAG, String.valueOf(hit));
    }

    public synchronized int getHitCount() {
        return hitCount;
    }
}
