package com.melriro.telematics.setup;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the view id resource of the same name in R.
 */
public final class Ids {
    public static final int screen_snooze = R.id.screen_snooze;
    public static final int update_card_button_left = R.id.update_card_button_left;
    public static final int update_card_button_right = R.id.update_card_button_right;
    public static final int update_card_img = R.id.update_card_img;
    public static final int update_card_tv_detail = R.id.update_card_tv_detail;
    public static final int update_card_tv_status = R.id.update_card_tv_status;
    public static final int update_card_tv_title = R.id.update_card_tv_title;

    private Ids() {
    }
}
