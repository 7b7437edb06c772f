package com.melriro.telematics.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast whose {@link #show()} does nothing; the wrapped toast is not kept.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, Toast toast) {
        super(context);
    }

    /**
     * The real toast is handed to the constructor, which neither keeps nor shows it, so nothing
     * ever appears.
     */
    public static CustomToast makeText(Context context, CharSequence message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);

        return new CustomToast(context, toast);
    }

    @Override
    public void show() {
        // Intentionally displays nothing.
    }
}
