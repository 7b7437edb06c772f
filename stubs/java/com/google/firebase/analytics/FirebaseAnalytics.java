package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): only the
 * members the app calls. There is no analytics service; the current screen is kept and logged.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
        Log.i("FirebaseAnalytics", "Screen " + screenName);
    }

    public String getCurrentScreen() {
        return currentScreen;
    }
}
