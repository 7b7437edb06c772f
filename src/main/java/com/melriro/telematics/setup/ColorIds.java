/*
 * Exposes nine color resource ids from the app's R class as constants, so other code can name them
 * through ColorIds. They come in icon, iconbg and text triples for the error, none and warn alert
 * levels.
 */
package com.melriro.telematics.setup;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the color resource of the same name in R.
 */
public final class ColorIds {
    public static final int info_alert_error_icon_color = R.color.info_alert_error_icon_color;
    public static final int info_alert_error_iconbg_color = R.color.info_alert_error_iconbg_color;
    public static final int info_alert_error_text_color = R.color.info_alert_error_text_color;
    public static final int info_alert_none_icon_color = R.color.info_alert_none_icon_color;
    public static final int info_alert_none_iconbg_color = R.color.info_alert_none_iconbg_color;
    public static final int info_alert_none_text_color = R.color.info_alert_none_text_color;
    public static final int info_alert_warn_icon_color = R.color.info_alert_warn_icon_color;
    public static final int info_alert_warn_iconbg_color = R.color.info_alert_warn_iconbg_color;
    public static final int info_alert_warn_text_color = R.color.info_alert_warn_text_color;

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private ColorIds() {
    }
}
