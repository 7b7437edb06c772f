/*
 * Declares the calls through which the app reports usage. These cover the trip lifecycle, profile
 * and recording state, settings, legal-document views and clicks, geofence and service-location
 * actions, and screen views. Implementations decide where events go, and the interface holds no
 * state.
 */
package com.melriro.telematics.tracking;

import android.content.Context;

import com.melriro.telematics.profile.UserProfile;

/**
 * Receives the app's usage events: trip recording, screen links and settings. Made by
 * AnalyticsFactory.createAnalytics.
 */
public interface AnalyticsSink {

    void logEvent(String event);

    void recordTripStart(Context context, String tripName);

    void recordTripDiscarded(String description);

    void recordTripComplete(Context context, String tripName, String label, long durationSeconds, boolean verified);

    void setUserProfile(UserProfile profile);

    void updateRecording(boolean recording, boolean recordingPhoneChanged);

    void setUsageLevel(int usageLevel);

    /**
     * The enabled flag arrives as a String, not a boolean, so each implementation does its own
     * parsing.
     */
    void setGlobalAnalyticsEnabled(String enabled);

    void logPatents();

    void logEula();

    void logPrivacy();

    void trackTermsClicked();

    void trackPrivacyPolicyClicked();

    void trackPatentsClicked();

    void trackGeofenceUpdated();

    void trackGeofenceScreenOpened();

    void trackCallServiceLocation();

    void trackServiceLocationDirections();

    void trackRoadsideAssistance();

    void trackScreen(String screenName);
}
