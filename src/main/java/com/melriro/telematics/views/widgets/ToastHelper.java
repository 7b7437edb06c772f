package com.melriro.telematics.views.widgets;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short messages as toasts on the activity's UI thread.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    /**
     * Nothing is shown for a finishing activity or an empty text.
     */
    public static void show(final Activity activity, final CharSequence text) {
        if (activity == null || activity.isFinishing() || text == null || text.length() == 0) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }
}
