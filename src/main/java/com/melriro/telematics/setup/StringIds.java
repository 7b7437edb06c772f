/*
 * Maps string resource names to their ids in R under the same names, so setup code can reach its
 * texts through one holder with no state and no methods. Each field takes its value from R when
 * the class is initialized, and nothing changes it afterwards.
 */
package com.melriro.telematics.setup;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the string resource of the same name in R.
 */
public final class StringIds {
    /**
     * Each field holds the value of the R.string field it copies, so renaming or removing a string
     * resource makes this file fail to compile first, before any caller does.
     */
    public static final int app_name = R.string.app_name;
    public static final int battery_was_low_message = R.string.battery_was_low_message;
    public static final int button_ok = R.string.button_ok;
    public static final int button_update = R.string.button_update;
    public static final int info_card_title = R.string.info_card_title;
    public static final int info_missed_trips_title = R.string.info_missed_trips_title;
    public static final int info_new_release = R.string.info_new_release;
    public static final int info_snooze_title = R.string.info_snooze_title;
    public static final int info_update_android = R.string.info_update_android;
    public static final int info_update_title = R.string.info_update_title;
    public static final int no = R.string.no;
    public static final int quick_start_guide_title = R.string.quick_start_guide_title;
    /**
     * The ra_ fields include title and message pairs, one of each for positive and one for
     * negative, next to single texts. Check the string resources before reusing one, since the
     * names say no more than that.
     */
    public static final int ra_card_message = R.string.ra_card_message;
    public static final int ra_feedback = R.string.ra_feedback;
    public static final int ra_later = R.string.ra_later;
    public static final int ra_message_negative = R.string.ra_message_negative;
    public static final int ra_message_positive = R.string.ra_message_positive;
    public static final int ra_never = R.string.ra_never;
    public static final int ra_play_store = R.string.ra_play_store;
    public static final int ra_rate = R.string.ra_rate;
    public static final int ra_title_negative = R.string.ra_title_negative;
    public static final int ra_title_positive = R.string.ra_title_positive;
    public static final int settings_snooze_cancel_snooze = R.string.settings_snooze_cancel_snooze;
    public static final int snooze_warning_body = R.string.snooze_warning_body;
    public static final int update_version_title = R.string.update_version_title;
    /**
     * The wizard_ fields are grouped by step, background and location, each with the texts its
     * resources define. Location has both a permission set and a settings set, and ends with a
     * prompt covering both.
     */
    public static final int wizard_background_button = R.string.wizard_background_button;
    public static final int wizard_background_description = R.string.wizard_background_description;
    public static final int wizard_background_prompt = R.string.wizard_background_prompt;
    public static final int wizard_background_status_off = R.string.wizard_background_status_off;
    public static final int wizard_background_title = R.string.wizard_background_title;
    public static final int wizard_location_both_prompt = R.string.wizard_location_both_prompt;
    public static final int wizard_location_permission_button = R.string.wizard_location_permission_button;
    public static final int wizard_location_permission_description = R.string.wizard_location_permission_description;
    public static final int wizard_location_permission_prompt = R.string.wizard_location_permission_prompt;
    public static final int wizard_location_permission_status = R.string.wizard_location_permission_status;
    public static final int wizard_location_permission_title = R.string.wizard_location_permission_title;
    public static final int wizard_location_settings_button = R.string.wizard_location_settings_button;
    public static final int wizard_location_settings_prompt = R.string.wizard_location_settings_prompt;
    public static final int yes = R.string.yes;

    /**
     * The private constructor and the final modifier keep the class from being instantiated or
     * subclassed, so its fields are only read statically.
     */
    private StringIds() {
    }
}
