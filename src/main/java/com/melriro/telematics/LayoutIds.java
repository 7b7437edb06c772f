package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the layout resource of the same name in R.
 */
public final class LayoutIds {
    public static final int about_screen_link_item = R.layout.about_screen_link_item;
    public static final int activity_about_screen = R.layout.activity_about_screen;
    public static final int activity_about_trip_detection = R.layout.activity_about_trip_detection;
    public static final int activity_account = R.layout.activity_account;
    public static final int activity_change_password = R.layout.activity_change_password;
    public static final int activity_logbook_header = R.layout.activity_logbook_header;
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_medal_year = R.layout.activity_medal_year;
    public static final int activity_profile = R.layout.activity_profile;
    public static final int activity_solution_details = R.layout.activity_solution_details;
    public static final int fragment_map_view = R.layout.fragment_map_view;
    public static final int fragment_onboarding_self_activate = R.layout.fragment_onboarding_self_activate;
    public static final int fragment_snooze_in_progress = R.layout.fragment_snooze_in_progress;
    public static final int fragment_snooze_scheduled = R.layout.fragment_snooze_scheduled;
    public static final int fragment_urgently = R.layout.fragment_urgently;
    public static final int fragment_webview = R.layout.fragment_webview;
    public static final int fragment_welcome_eula = R.layout.fragment_welcome_eula;
    public static final int generic_full_screen_frame = R.layout.generic_full_screen_frame;
    public static final int info_card_view = R.layout.info_card_view;
    public static final int item_device = R.layout.item_device;
    public static final int item_trip_card = R.layout.item_trip_card;
    public static final int onboarding_error_view = R.layout.onboarding_error_view;
    public static final int progress_alert_dialog = R.layout.progress_alert_dialog;
    public static final int repairpal_code_details_diagnosis = R.layout.repairpal_code_details_diagnosis;
    public static final int repairpal_code_details_error = R.layout.repairpal_code_details_error;
    public static final int repairpal_code_details_header = R.layout.repairpal_code_details_header;
    public static final int repairpal_code_details_no_solutions = R.layout.repairpal_code_details_no_solutions;
    public static final int repairpal_code_details_solution_card = R.layout.repairpal_code_details_solution_card;
    public static final int repairpal_location_off = R.layout.repairpal_location_off;
    public static final int repairpal_service_location_details = R.layout.repairpal_service_location_details;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int spinner_item_action = R.layout.spinner_item_action;
    public static final int vehicle_health_footer = R.layout.vehicle_health_footer;
    public static final int view_badge_score = R.layout.view_badge_score;
    public static final int view_image_year_award = R.layout.view_image_year_award;
    public static final int view_simple_text_1 = R.layout.view_simple_text_1;

    private LayoutIds() {
    }
}
