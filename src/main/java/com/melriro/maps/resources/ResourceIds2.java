/*
 * Holds integer resource ids as public static final int fields, so callers can pass them to
 * Android resource lookups; the Mapbox provider reads map_box_api_key through Context.getString.
 * Values rise strictly in the same order as the field names, so no two fields share a value, but
 * there are gaps between runs. Two fields are blank finals that get their values in the static
 * initializer, so unlike the rest they are not compile-time constants.
 */
package com.melriro.maps.resources;

/**
 * Contains resources
 */
public final class ResourceIds2 {

	/**
	 * A run of 27 consecutive ids from 0x7f11005c through 0x7f110076, so any id added among these
	 * names needs a value that no neighbour already takes.
	 */
	public static final int abc_action_bar_home_description = 0x7f11005c;
	public static final int abc_action_bar_up_description = 0x7f11005d;
	public static final int abc_action_menu_overflow_description = 0x7f11005e;
	public static final int abc_action_mode_done = 0x7f11005f;
	public static final int abc_activity_chooser_view_see_all = 0x7f110060;
	public static final int abc_activitychooserview_choose_application = 0x7f110061;
	public static final int abc_capital_off = 0x7f110062;
	public static final int abc_capital_on = 0x7f110063;
	public static final int abc_menu_alt_shortcut_label = 0x7f110064;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f110065;
	public static final int abc_menu_delete_shortcut_label = 0x7f110066;
	public static final int abc_menu_enter_shortcut_label = 0x7f110067;
	public static final int abc_menu_function_shortcut_label = 0x7f110068;
	public static final int abc_menu_meta_shortcut_label = 0x7f110069;
	public static final int abc_menu_shift_shortcut_label = 0x7f11006a;
	public static final int abc_menu_space_shortcut_label = 0x7f11006b;
	public static final int abc_menu_sym_shortcut_label = 0x7f11006c;
	public static final int abc_prepend_shortcut_label = 0x7f11006d;
	public static final int abc_search_hint = 0x7f11006e;
	public static final int abc_searchview_description_clear = 0x7f11006f;
	public static final int abc_searchview_description_query = 0x7f110070;
	public static final int abc_searchview_description_search = 0x7f110071;
	public static final int abc_searchview_description_submit = 0x7f110072;
	public static final int abc_searchview_description_voice = 0x7f110073;
	public static final int abc_shareactionprovider_share_with = 0x7f110074;
	public static final int abc_shareactionprovider_share_with_application = 0x7f110075;
	public static final int abc_toolbar_collapse_description = 0x7f110076;
	/**
	 * The ids jump after the run above, from 0x7f110076 to 0x7f1100dd, so no id here can be
	 * computed from another by adding an offset.
	 */
	public static final int app_name = 0x7f1100dd;
	public static final int appbar_scrolling_view_behavior = 0x7f1100e5;
	public static final int bottom_sheet_behavior = 0x7f11011e;
	public static final int button_ok = 0x7f110171;
	public static final int character_counter_content_description = 0x7f110186;
	public static final int character_counter_overflowed_content_description = 0x7f110187;
	public static final int character_counter_pattern = 0x7f110188;
	public static final int chip_text = 0x7f110190;
	public static final int clear_text_end_icon_content_description = 0x7f11019b;
	/**
	 * Fifteen consecutive ids, 0x7f1101a8 through 0x7f1101b6; the next field skips 0x7f1101b7.
	 */
	public static final int common_google_play_services_enable_button = 0x7f1101a8;
	public static final int common_google_play_services_enable_text = 0x7f1101a9;
	public static final int common_google_play_services_enable_title = 0x7f1101aa;
	public static final int common_google_play_services_install_button = 0x7f1101ab;
	public static final int common_google_play_services_install_text = 0x7f1101ac;
	public static final int common_google_play_services_install_title = 0x7f1101ad;
	public static final int common_google_play_services_notification_channel_name = 0x7f1101ae;
	public static final int common_google_play_services_notification_ticker = 0x7f1101af;
	public static final int common_google_play_services_unknown_issue = 0x7f1101b0;
	public static final int common_google_play_services_unsupported_text = 0x7f1101b1;
	public static final int common_google_play_services_update_button = 0x7f1101b2;
	public static final int common_google_play_services_update_text = 0x7f1101b3;
	public static final int common_google_play_services_update_title = 0x7f1101b4;
	public static final int common_google_play_services_updating_text = 0x7f1101b5;
	public static final int common_google_play_services_wear_update_text = 0x7f1101b6;
	public static final int common_open_on_phone = 0x7f1101b8;
	public static final int common_signin_button_text = 0x7f1101b9;
	public static final int common_signin_button_text_long = 0x7f1101ba;
	/**
	 * Blank final: because it has no initializer here, the static block must assign it exactly
	 * once or the class does not compile. Since it is not a compile-time constant, other classes
	 * read it at run time instead of inlining the literal, and it cannot serve as a switch case
	 * label or an annotation value.
	 */
	public static final int config_map_default_locale;
	public static final int error_icon_content_description = 0x7f110301;
	public static final int exposed_dropdown_menu_content_description = 0x7f11031d;
	public static final int fab_transformation_scrim_behavior = 0x7f11031e;
	public static final int fab_transformation_sheet_behavior = 0x7f11031f;
	public static final int hide_bottom_view_on_scroll_behavior = 0x7f110399;
	public static final int icon_content_description = 0x7f1103a2;
	public static final int item_view_role_description = 0x7f1103ef;
	/**
	 * Value 0x7f110486 lies between this id and the next one and is used by no field here.
	 */
	public static final int location_services_message = 0x7f110485;
	public static final int location_services_required = 0x7f110487;
	/**
	 * Blank final like config_map_default_locale, set in the static block; the Mapbox provider
	 * passes it to Context.getString, so it has to name a string resource, or that lookup throws
	 * Resources.NotFoundException.
	 */
	public static final int map_box_api_key;
	/**
	 * Twenty-three consecutive ids, 0x7f1104a3 through 0x7f1104b9.
	 */
	public static final int mapbox_attributionErrorNoBrowser = 0x7f1104a3;
	public static final int mapbox_attributionTelemetryMessage = 0x7f1104a4;
	public static final int mapbox_attributionTelemetryNegative = 0x7f1104a5;
	public static final int mapbox_attributionTelemetryNeutral = 0x7f1104a6;
	public static final int mapbox_attributionTelemetryPositive = 0x7f1104a7;
	public static final int mapbox_attributionTelemetryTitle = 0x7f1104a8;
	public static final int mapbox_attributionsDialogTitle = 0x7f1104a9;
	public static final int mapbox_attributionsIconContentDescription = 0x7f1104aa;
	public static final int mapbox_compassContentDescription = 0x7f1104ab;
	public static final int mapbox_mapActionDescription = 0x7f1104ac;
	public static final int mapbox_myLocationViewContentDescription = 0x7f1104ad;
	public static final int mapbox_offline_error_region_definition_invalid = 0x7f1104ae;
	/**
	 * Eight style ids in a row, 0x7f1104af through 0x7f1104b6.
	 */
	public static final int mapbox_style_dark = 0x7f1104af;
	public static final int mapbox_style_light = 0x7f1104b0;
	public static final int mapbox_style_mapbox_streets = 0x7f1104b1;
	public static final int mapbox_style_outdoors = 0x7f1104b2;
	public static final int mapbox_style_satellite = 0x7f1104b3;
	public static final int mapbox_style_satellite_streets = 0x7f1104b4;
	public static final int mapbox_style_traffic_day = 0x7f1104b5;
	public static final int mapbox_style_traffic_night = 0x7f1104b6;
	public static final int mapbox_telemetryImproveMap = 0x7f1104b7;
	public static final int mapbox_telemetryLink = 0x7f1104b8;
	public static final int mapbox_telemetrySettings = 0x7f1104b9;
	/**
	 * A consecutive pair, 0x7f1104c3 and 0x7f1104c4, after a gap following 0x7f1104b9.
	 */
	public static final int material_slider_range_end = 0x7f1104c3;
	public static final int material_slider_range_start = 0x7f1104c4;
	/**
	 * Thirty-five consecutive ids, 0x7f1104f1 through 0x7f110513, ending at the last mtrl_picker_
	 * field.
	 */
	public static final int mtrl_badge_numberless_content_description = 0x7f1104f1;
	public static final int mtrl_chip_close_icon_content_description = 0x7f1104f2;
	public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1104f3;
	public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1104f4;
	public static final int mtrl_picker_a11y_next_month = 0x7f1104f5;
	public static final int mtrl_picker_a11y_prev_month = 0x7f1104f6;
	public static final int mtrl_picker_announce_current_selection = 0x7f1104f7;
	public static final int mtrl_picker_cancel = 0x7f1104f8;
	public static final int mtrl_picker_confirm = 0x7f1104f9;
	public static final int mtrl_picker_date_header_selected = 0x7f1104fa;
	public static final int mtrl_picker_date_header_title = 0x7f1104fb;
	public static final int mtrl_picker_date_header_unselected = 0x7f1104fc;
	public static final int mtrl_picker_day_of_week_column_header = 0x7f1104fd;
	public static final int mtrl_picker_invalid_format = 0x7f1104fe;
	public static final int mtrl_picker_invalid_format_example = 0x7f1104ff;
	public static final int mtrl_picker_invalid_format_use = 0x7f110500;
	public static final int mtrl_picker_invalid_range = 0x7f110501;
	public static final int mtrl_picker_navigate_to_year_description = 0x7f110502;
	public static final int mtrl_picker_out_of_range = 0x7f110503;
	public static final int mtrl_picker_range_header_only_end_selected = 0x7f110504;
	public static final int mtrl_picker_range_header_only_start_selected = 0x7f110505;
	public static final int mtrl_picker_range_header_selected = 0x7f110506;
	public static final int mtrl_picker_range_header_title = 0x7f110507;
	public static final int mtrl_picker_range_header_unselected = 0x7f110508;
	public static final int mtrl_picker_save = 0x7f110509;
	public static final int mtrl_picker_text_input_date_hint = 0x7f11050a;
	public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f11050b;
	public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f11050c;
	public static final int mtrl_picker_text_input_day_abbr = 0x7f11050d;
	public static final int mtrl_picker_text_input_month_abbr = 0x7f11050e;
	public static final int mtrl_picker_text_input_year_abbr = 0x7f11050f;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f110510;
	public static final int mtrl_picker_toggle_to_day_selection = 0x7f110511;
	public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f110512;
	public static final int mtrl_picker_toggle_to_year_selection = 0x7f110513;
	public static final int password_toggle_content_description = 0x7f11058d;
	/**
	 * Four consecutive ids, 0x7f110592 through 0x7f110595.
	 */
	public static final int path_password_eye = 0x7f110592;
	public static final int path_password_eye_mask_strike_through = 0x7f110593;
	public static final int path_password_eye_mask_visible = 0x7f110594;
	public static final int path_password_strike_through = 0x7f110595;
	/**
	 * A consecutive pair, 0x7f1105fa and 0x7f1105fb.
	 */
	public static final int rationale_ask = 0x7f1105fa;
	public static final int rationale_ask_again = 0x7f1105fb;
	public static final int search_menu_title = 0x7f110637;
	public static final int status_bar_notification_info_overflow = 0x7f1106cc;
	/**
	 * status_battery_charging is 0x7f1106cd and status_battery_not_charging is 0x7f1106d0, which
	 * leaves two unused values between them.
	 */
	public static final int status_battery_charging = 0x7f1106cd;
	public static final int status_battery_not_charging = 0x7f1106d0;
	/**
	 * Highest id in the class, 0x7f11073a, and last in both name order and value order.
	 */
	public static final int title_settings_dialog = 0x7f11073a;

	static {
		// Runs once when the class is initialized, before any read of the two blank finals can
		// happen. The value 0x7f1101c0 keeps this id between common_signin_button_text_long
		// (0x7f1101ba) and error_icon_content_description (0x7f110301), matching where its name
		// sorts.
		config_map_default_locale = 0x7f1101c0;
		// 0x7f1104a1 sits just below mapbox_attributionErrorNoBrowser (0x7f1104a3), because "map_"
		// sorts before "mapb".
		map_box_api_key = 0x7f1104a1;
	}
}
