/*
 * Lazily created shared logger that prefixes each message with a tag and sends it to the
 * app.text.log.Logger backend.
 */
package com.melriro.telematics.utils;

import android.content.Context;



public class Logger {

    private static Logger instance;

    private Logger() {
    }

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger();
        }

        return instance;
    }

    public void log(String message) {
        logWithTag("Android", message);
    }

    public void logWithTag(String tag, String message) {
        // Output has the form "tag| message", and log() uses the tag "Android".
        final String formattedStr = String.format("%s| %s", tag, message);
        app.text.log.Logger.log(formattedStr);
    }
}
