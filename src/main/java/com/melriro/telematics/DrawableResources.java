package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the drawable resource of the same name in R.
 */
public final class DrawableResources {
    public static final int filled_circle_green = R.drawable.filled_circle_green;
    public static final int filled_circle_red = R.drawable.filled_circle_red;
    public static final int icon_driver = R.drawable.icon_driver;
    public static final int icon_passenger = R.drawable.icon_passenger;
    public static final int medal = R.drawable.medal;
    public static final int notification_telematics = R.drawable.notification_telematics;
    public static final int poimarker = R.drawable.poimarker;

    private DrawableResources() {
    }
}
