/*
 * String resource identifiers as int constants, declared in alphabetical order of name, with
 * values that rise in the same order. Entries with a shared prefix sit next to each other and
 * mostly take consecutive values.
 */
package app.res;

public final class StringRes {
	/**
	 * The 27 abc_ entries run without gaps from 2131820636 to 2131820662, one value per name in
	 * declaration order.
	 */
	public static final int abc_action_bar_home_description = 2131820636;
	public static final int abc_action_bar_up_description = 2131820637;
	public static final int abc_action_menu_overflow_description = 2131820638;
	public static final int abc_action_mode_done = 2131820639;
	public static final int abc_activity_chooser_view_see_all = 2131820640;
	public static final int abc_activitychooserview_choose_application = 2131820641;
	public static final int abc_capital_off = 2131820642;
	public static final int abc_capital_on = 2131820643;
	public static final int abc_menu_alt_shortcut_label = 2131820644;
	public static final int abc_menu_ctrl_shortcut_label = 2131820645;
	public static final int abc_menu_delete_shortcut_label = 2131820646;
	public static final int abc_menu_enter_shortcut_label = 2131820647;
	public static final int abc_menu_function_shortcut_label = 2131820648;
	public static final int abc_menu_meta_shortcut_label = 2131820649;
	public static final int abc_menu_shift_shortcut_label = 2131820650;
	public static final int abc_menu_space_shortcut_label = 2131820651;
	public static final int abc_menu_sym_shortcut_label = 2131820652;
	public static final int abc_prepend_shortcut_label = 2131820653;
	public static final int abc_search_hint = 2131820654;
	public static final int abc_searchview_description_clear = 2131820655;
	public static final int abc_searchview_description_query = 2131820656;
	public static final int abc_searchview_description_search = 2131820657;
	public static final int abc_searchview_description_submit = 2131820658;
	public static final int abc_searchview_description_voice = 2131820659;
	public static final int abc_shareactionprovider_share_with = 2131820660;
	public static final int abc_shareactionprovider_share_with_application = 2131820661;
	public static final int abc_toolbar_collapse_description = 2131820662;
	/**
	 * The values jump from the previous group to here, so consecutive declarations do not always
	 * mean consecutive values.
	 */
	public static final int app_name = 2131820765;
	public static final int bluetooth_permission_allow = 2131820825;
	public static final int bluetooth_permission_deny = 2131820826;
	public static final int bluetooth_permission_message = 2131820827;
	/**
	 * The 15 common_google_play_services_ entries take 2131820968 through 2131820982 in order. Ids
	 * from other groups may lie between blocks.
	 */
	public static final int common_google_play_services_enable_button = 2131820968;
	public static final int common_google_play_services_enable_text = 2131820969;
	public static final int common_google_play_services_enable_title = 2131820970;
	public static final int common_google_play_services_install_button = 2131820971;
	public static final int common_google_play_services_install_text = 2131820972;
	public static final int common_google_play_services_install_title = 2131820973;
	public static final int common_google_play_services_notification_channel_name = 2131820974;
	public static final int common_google_play_services_notification_ticker = 2131820975;
	public static final int common_google_play_services_unknown_issue = 2131820976;
	public static final int common_google_play_services_unsupported_text = 2131820977;
	public static final int common_google_play_services_update_button = 2131820978;
	public static final int common_google_play_services_update_text = 2131820979;
	public static final int common_google_play_services_update_title = 2131820980;
	public static final int common_google_play_services_updating_text = 2131820981;
	public static final int common_google_play_services_wear_update_text = 2131820982;
	public static final int common_open_on_phone = 2131820984;
	public static final int common_signin_button_text = 2131820985;
	public static final int common_signin_button_text_long = 2131820986;
	/**
	 * The 27 dfu_ entries fill 2131821125 through 2131821151 with no gap, in the same order as
	 * their names.
	 */
	public static final int dfu_action_abort = 2131821125;
	public static final int dfu_channel_description = 2131821126;
	public static final int dfu_channel_name = 2131821127;
	public static final int dfu_status_aborted = 2131821128;
	public static final int dfu_status_aborted_msg = 2131821129;
	public static final int dfu_status_aborting = 2131821130;
	public static final int dfu_status_completed = 2131821131;
	public static final int dfu_status_completed_msg = 2131821132;
	public static final int dfu_status_connecting = 2131821133;
	public static final int dfu_status_connecting_msg = 2131821134;
	public static final int dfu_status_disconnecting = 2131821135;
	public static final int dfu_status_disconnecting_msg = 2131821136;
	public static final int dfu_status_error = 2131821137;
	public static final int dfu_status_error_msg = 2131821138;
	public static final int dfu_status_foreground_content = 2131821139;
	public static final int dfu_status_foreground_title = 2131821140;
	public static final int dfu_status_initializing = 2131821141;
	public static final int dfu_status_starting = 2131821142;
	public static final int dfu_status_starting_msg = 2131821143;
	public static final int dfu_status_switching_to_dfu = 2131821144;
	public static final int dfu_status_switching_to_dfu_msg = 2131821145;
	public static final int dfu_status_uploading = 2131821146;
	public static final int dfu_status_uploading_msg = 2131821147;
	public static final int dfu_status_uploading_part = 2131821148;
	public static final int dfu_status_validating = 2131821149;
	public static final int dfu_status_validating_msg = 2131821150;
	public static final int dfu_unknown_name = 2131821151;
	public static final int place_autocomplete_clear_button = 2131822003;
	public static final int place_autocomplete_search_hint = 2131822004;
	/**
	 * These entries keep to the overall alphabetical ordering, so new constants should be placed
	 * by name to keep values ascending with position.
	 */
	public static final int rationale_ask = 2131822074;
	public static final int rationale_ask_again = 2131822075;
	public static final int search_menu_title = 2131822135;
	public static final int status_bar_notification_info_overflow = 2131822284;
	/**
	 * Declared blank final and given their values in the static block below, unlike the
	 * neighbouring constants that are initialised inline.
	 */
	public static final int status_battery_charging;
	public static final int status_battery_not_charging;
	public static final int title_settings_dialog = 2131822394;

	static {
		// Assigned here rather than inline, so neither field is a compile-time constant. Other
		// classes load their values when this class initialises instead of copying them in at
		// compile time, and switch case labels cannot use them.
		status_battery_charging = 2131822285;
		status_battery_not_charging = 2131822288;
	}
}
