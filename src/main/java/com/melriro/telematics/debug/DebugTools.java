package com.melriro.telematics.debug;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Developer tools: records handled errors and feedback reports in the log, and crashes the app on
 * request to test crash reporting.
 */
public final class DebugTools {

    private static final String TAG = "DebugTools";

    private DebugTools() {
    }

    /**
     * Records a handled error.
     */
    public static void record(Context context, String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    /**
     * Records a feedback report sent by the user, under its request id.
     */
    public static void logFeedback(Context context, String requestId, Object report) {
        Log.i(TAG, "Feedback " + requestId + ": " + report);
    }

    /**
     * Crashes the app with the given exception, after recording it.
     */
    public static void crashWith(Activity activity, String message, DebugException exception) {
        record(activity, message, exception);
        throw exception;
    }

    /**
     * Crashes the app.
     */
    public static void crash(Activity activity) {
        throw new DebugException("Crash requested from " + activity.getClass().getSimpleName());
    }
}
