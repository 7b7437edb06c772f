package com.melriro.telematics.utils;

import android.content.Context;

/**
 * Whether the app is in front of the user.
 */
public final class AppForeground {

    private AppForeground() {
    }

    public static boolean isAppOnTop(Context context) {
        return DeviceUtils.isAppOnTop(context);
    }
}
