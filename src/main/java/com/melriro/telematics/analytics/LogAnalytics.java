package com.melriro.telematics.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The analytics the app ships with here: there is no analytics service, so events go to the log.
 */
public class LogAnalytics extends BaseAnalytics {

    private static final String TAG = "Analytics";

    public LogAnalytics(Context context) {
        super(context);
    }

    @Override
    protected void track(String event, Map<String, Object> properties) {
        Log.i(TAG, properties.isEmpty() ? event : event + " " + properties);
    }
}
