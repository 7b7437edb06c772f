package com.melriro.telematics.analytics;

import android.content.Context;

import com.melriro.telematics.tracking.AnalyticsSink;

/**
 * Makes the analytics the app reports to.
 */
public final class AnalyticsFactory {

    private AnalyticsFactory() {
    }

    public static AnalyticsSink createAnalytics(Context context) {
        return new LogAnalytics(context);
    }
}
