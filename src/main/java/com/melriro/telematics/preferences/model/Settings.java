/*
 * Gson model of the remote settings response. Each field is read from the JSON name in its KEY_
 * constant into a Setting whose value string holds the setting. getRemoteKey maps the app's string
 * resource ids to those same JSON names, so uploads and downloads use one set of names.
 */
package com.melriro.telematics.preferences.model;

import com.google.gson.annotations.SerializedName;
import com.melriro.telematics.R;

public class Settings {

    private static final String KEY_END_TRIP = "enableTripEndNotification";
    private static final String KEY_START_TRIP = "enableTripStartNotification";
    private static final String KEY_INACTIVITY = "enableInactivityNotification";
    private static final String KEY_USER_ANALYTICS = "enableUserAnalytics";
    private static final String KEY_DRIVER_LEARNING_PERIOD_CARD = "enableDriverLearningPeriodCard";

    /**
     * Maps the four resource ids used for settings; any other id, including one for trip start,
     * returns null. For example, R.string.key_app_usage_pref becomes "enableUserAnalytics".
     */
    public static String getRemoteKey(int key) {
        if (key == R.string.key_settings_trip_end_notification) {
            return KEY_END_TRIP;
        } else if (key == R.string.key_settings_inactivity_notification) {
            return KEY_INACTIVITY;
        } else if (key == R.string.key_app_usage_pref) {
            return KEY_USER_ANALYTICS;
        } else if (key == R.string.key_driver_learning_card_enable_pref) {
            return KEY_DRIVER_LEARNING_PERIOD_CARD;
        }
        return null;
    }

    @SerializedName(KEY_END_TRIP)
    private Setting enableTripEndNotification;

    /**
     * Deserialized like the others but has no getter and no resource id in getRemoteKey.
     */
    @SerializedName(KEY_START_TRIP)
    private Setting enableTripStartNotification;

    @SerializedName(KEY_INACTIVITY)
    private Setting enableInactivityNotification;

    @SerializedName(KEY_USER_ANALYTICS)
    private Setting enableUserAnalytics;

    @SerializedName(KEY_DRIVER_LEARNING_PERIOD_CARD)
    private Setting enableDriverLearningPeriodCard;

    public Setting getDriverLearningPeriodCard() {
        return enableDriverLearningPeriodCard;
    }

    public Setting getInactivityNotification() {
        return enableInactivityNotification;
    }

    public Setting getTripEndNotification() {
        return enableTripEndNotification;
    }

    public Setting getUserAnalytics() {
        return enableUserAnalytics;
    }

    public class Setting {

        public String descriptionMessageCode;
        public String resolvedDescriptionText;
        /**
         * The raw string that callers parse with Boolean.parseBoolean or
         * BaseAnalytics.UsageLevel.fromLabel.
         */
        public String value;

    }

}
