package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the color resource of the same name in R.
 */
public final class ColorResources {
    public static final int notification_color = R.color.notification_color;
    public static final int permissions_green = R.color.permissions_green;
    public static final int permissions_red = R.color.permissions_red;
    public static final int primary_action = R.color.primary_action;
    public static final int primary_background = R.color.primary_background;
    public static final int primary_textColor = R.color.primary_textColor;

    private ColorResources() {
    }
}
