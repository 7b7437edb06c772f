/*
 * Exposes nine drawable resource ids from the app's R class as constants, so other code can name
 * them through DrawableIds. Each value is exactly the R.drawable id of the same name.
 */
package com.melriro.telematics.setup;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the drawable resource of the same name in R.
 */
public final class DrawableIds {
    public static final int ic_android_black_24dp = R.drawable.ic_android_black_24dp;
    public static final int ic_battery_alert_black_24dp = R.drawable.ic_battery_alert_black_24dp;
    public static final int ic_new_releases_black_24dp = R.drawable.ic_new_releases_black_24dp;
    public static final int ic_rating_419946_black_24dp = R.drawable.ic_rating_419946_black_24dp;
    public static final int ic_service_2334518_black_24dp = R.drawable.ic_service_2334518_black_24dp;
    public static final int ic_snooze_black_24dp = R.drawable.ic_snooze_black_24dp;
    public static final int ic_warning_black_24dp = R.drawable.ic_warning_black_24dp;
    public static final int icon_location_info = R.drawable.icon_location_info;
    public static final int marketing_icon = R.drawable.marketing_icon;

    /**
     * Private constructor: the class holds only constants and cannot be created from outside.
     */
    private DrawableIds() {
    }
}
