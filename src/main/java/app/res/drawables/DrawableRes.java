/*
 * Holds named int constants that map drawable names to fixed numeric identifiers, for other code
 * to pass wherever such an identifier is expected. The class has no methods and no instance state,
 * and every field is public, static and final, so callers read it as DrawableRes.name. All fields
 * but one carry their value in the declaration and are compile-time constants that javac copies
 * into each caller. The exception, ic_mapbox_location_dot, is assigned in the static block at the
 * end, so it is read from this class at run time.
 */
package app.res.drawables;

/**
 * Declared final so it cannot be subclassed; it serves only as a namespace for the constants
 * below, and nothing here creates or needs an instance.
 */
public final class DrawableRes {
    /**
     * Because each initializer is a constant expression, a caller compiled against this class
     * embeds the number itself, e.g. 2131230843, rather than a field read; editing a value here
     * therefore reaches callers only after they are recompiled as well.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230843;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230844;
    public static final int btn_checkbox_unchecked_mtrl = 2131230845;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230846;
    public static final int btn_radio_off_mtrl = 2131230847;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230848;
    public static final int btn_radio_on_mtrl = 2131230849;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230850;
    /**
     * Values are not one contiguous run across the class: this group starts at 2131230902 while
     * the group above ends at 2131230850, so no identifier should be computed by adding an offset
     * to another.
     */
    public static final int common_full_open_on_phone = 2131230902;
    public static final int common_google_signin_btn_icon_dark = 2131230903;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230904;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230905;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230906;
    public static final int common_google_signin_btn_icon_disabled = 2131230907;
    public static final int common_google_signin_btn_icon_light = 2131230908;
    public static final int common_google_signin_btn_icon_light_focused = 2131230909;
    public static final int common_google_signin_btn_icon_light_normal = 2131230910;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230911;
    public static final int common_google_signin_btn_text_dark = 2131230912;
    public static final int common_google_signin_btn_text_dark_focused = 2131230913;
    public static final int common_google_signin_btn_text_dark_normal = 2131230914;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230915;
    public static final int common_google_signin_btn_text_disabled = 2131230916;
    public static final int common_google_signin_btn_text_light = 2131230917;
    public static final int common_google_signin_btn_text_light_focused = 2131230918;
    public static final int common_google_signin_btn_text_light_normal = 2131230919;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230920;
    /**
     * These four run from 2131231041 to 2131231044; the blank field ic_mapbox_location_dot below
     * gets 2131231040, one less, but only when the class is initialized.
     */
    public static final int ic_mtrl_checked_circle = 2131231041;
    public static final int ic_mtrl_chip_checked_black = 2131231042;
    public static final int ic_mtrl_chip_checked_circle = 2131231043;
    public static final int ic_mtrl_chip_close_circle = 2131231044;
    public static final int mtrl_dialog_background = 2131231252;
    public static final int mtrl_dropdown_arrow = 2131231253;
    public static final int mtrl_ic_arrow_drop_down = 2131231254;
    public static final int mtrl_ic_arrow_drop_up = 2131231255;
    public static final int mtrl_ic_cancel = 2131231256;
    public static final int mtrl_ic_error = 2131231257;
    public static final int mtrl_popupmenu_background = 2131231258;
    public static final int mtrl_popupmenu_background_dark = 2131231259;
    public static final int mtrl_tabs_default_indicator = 2131231260;
    /**
     * Blank final with no initializer: Java requires exactly one assignment, which the static
     * block makes. As a result this is not a constant variable, so it cannot appear as a switch
     * case label or inside another constant expression, and each read goes through this class,
     * initializing it on first use.
     */
    public static final int ic_mapbox_location_dot;
    /**
     * Declaration order does not follow value order: 2131230824 here is lower than every value
     * declared above it, so code must not assume the fields are listed in ascending order.
     */
    public static final int amu_bubble_mask = 2131230824;
    public static final int amu_bubble_shadow = 2131230825;
    /**
     * Gaps also occur inside a group: notification_icon_background is 2131231274 and
     * notification_template_icon_bg is 2131231276, and neither 2131231275 nor 2131231279 belongs
     * to any field in this class.
     */
    public static final int notification_action_background = 2131231267;
    public static final int notification_bg = 2131231268;
    public static final int notification_bg_low = 2131231269;
    public static final int notification_bg_low_normal = 2131231270;
    public static final int notification_bg_low_pressed = 2131231271;
    public static final int notification_bg_normal = 2131231272;
    public static final int notification_bg_normal_pressed = 2131231273;
    public static final int notification_icon_background = 2131231274;
    public static final int notification_template_icon_bg = 2131231276;
    public static final int notification_template_icon_low_bg = 2131231277;
    public static final int notification_tile_bg = 2131231278;
    public static final int notify_panel_notification_icon_bg = 2131231280;
    /**
     * This run covers 2131230931 to 2131230936, which falls numerically between the common_ fields
     * and the googleg_ fields even though it is declared after the notification fields.
     */
    public static final int design_bottom_navigation_item_background = 2131230931;
    public static final int design_fab_background = 2131230932;
    public static final int design_ic_visibility = 2131230933;
    public static final int design_ic_visibility_off = 2131230934;
    public static final int design_password_eye = 2131230935;
    public static final int design_snackbar_background = 2131230936;
    public static final int navigation_empty_icon = 2131231262;
    /**
     * Within this run 2131231246 is followed by 2131231249, leaving two values in between that no
     * field here uses.
     */
    public static final int material_ic_calendar_black_24dp = 2131231243;
    public static final int material_ic_clear_black_24dp = 2131231244;
    public static final int material_ic_edit_black_24dp = 2131231245;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231246;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231249;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231250;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231251;
    /**
     * The longest consecutive run in the class starts here at 2131230735 and steps by exactly one
     * per line up to 2131230820 at abc_vector_test, 86 fields in all.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230735;
    public static final int abc_action_bar_item_background_material = 2131230736;
    public static final int abc_btn_borderless_material = 2131230737;
    public static final int abc_btn_check_material = 2131230738;
    public static final int abc_btn_check_material_anim = 2131230739;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230740;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230741;
    public static final int abc_btn_colored_material = 2131230742;
    public static final int abc_btn_default_mtrl_shape = 2131230743;
    public static final int abc_btn_radio_material = 2131230744;
    public static final int abc_btn_radio_material_anim = 2131230745;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230746;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230747;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230748;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230749;
    public static final int abc_cab_background_internal_bg = 2131230750;
    public static final int abc_cab_background_top_material = 2131230751;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230752;
    public static final int abc_control_background_material = 2131230753;
    public static final int abc_dialog_material_background = 2131230754;
    public static final int abc_edit_text_material = 2131230755;
    public static final int abc_ic_ab_back_material = 2131230756;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230757;
    public static final int abc_ic_clear_material = 2131230758;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230759;
    public static final int abc_ic_go_search_api_material = 2131230760;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230761;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230762;
    public static final int abc_ic_menu_overflow_material = 2131230763;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230764;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230765;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230766;
    public static final int abc_ic_search_api_material = 2131230767;
    public static final int abc_ic_star_black_16dp = 2131230768;
    public static final int abc_ic_star_black_36dp = 2131230769;
    public static final int abc_ic_star_black_48dp = 2131230770;
    public static final int abc_ic_star_half_black_16dp = 2131230771;
    public static final int abc_ic_star_half_black_36dp = 2131230772;
    public static final int abc_ic_star_half_black_48dp = 2131230773;
    public static final int abc_ic_voice_search_api_material = 2131230774;
    public static final int abc_item_background_holo_dark = 2131230775;
    public static final int abc_item_background_holo_light = 2131230776;
    public static final int abc_list_divider_material = 2131230777;
    public static final int abc_list_divider_mtrl_alpha = 2131230778;
    public static final int abc_list_focused_holo = 2131230779;
    public static final int abc_list_longpressed_holo = 2131230780;
    public static final int abc_list_pressed_holo_dark = 2131230781;
    public static final int abc_list_pressed_holo_light = 2131230782;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230783;
    public static final int abc_list_selector_background_transition_holo_light = 2131230784;
    public static final int abc_list_selector_disabled_holo_dark = 2131230785;
    public static final int abc_list_selector_disabled_holo_light = 2131230786;
    public static final int abc_list_selector_holo_dark = 2131230787;
    public static final int abc_list_selector_holo_light = 2131230788;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230789;
    public static final int abc_popup_background_mtrl_mult = 2131230790;
    public static final int abc_ratingbar_indicator_material = 2131230791;
    public static final int abc_ratingbar_material = 2131230792;
    public static final int abc_ratingbar_small_material = 2131230793;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230794;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230795;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230796;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230797;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230798;
    public static final int abc_seekbar_thumb_material = 2131230799;
    public static final int abc_seekbar_tick_mark_material = 2131230800;
    public static final int abc_seekbar_track_material = 2131230801;
    public static final int abc_spinner_mtrl_am_alpha = 2131230802;
    public static final int abc_spinner_textfield_background_material = 2131230803;
    public static final int abc_switch_thumb_material = 2131230804;
    public static final int abc_switch_track_mtrl_alpha = 2131230805;
    public static final int abc_tab_indicator_material = 2131230806;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230807;
    public static final int abc_text_cursor_material = 2131230808;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230809;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230810;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230811;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230812;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230813;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230814;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230815;
    public static final int abc_textfield_default_mtrl_alpha = 2131230816;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230817;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230818;
    public static final int abc_textfield_search_material = 2131230819;
    public static final int abc_vector_test = 2131230820;
    /**
     * These two, 2131230827 and 2131230828, follow amu_bubble_mask and amu_bubble_shadow
     * (2131230824 and 2131230825) in value, though they are declared far below them.
     */
    public static final int avd_hide_password = 2131230827;
    public static final int avd_show_password = 2131230828;
    /**
     * 2131231319 is the only value in this class between 2131231281 and 2131231330, so code that
     * maps values back to names has to tolerate sparse ranges.
     */
    public static final int splash_bg = 2131231319;
    public static final int googleg_disabled_color_18 = 2131230948;
    public static final int googleg_standard_color_18 = 2131230949;
    public static final int test_custom_background = 2131231331;
    public static final int tooltip_frame_dark = 2131231332;
    /**
     * Every value in the class is a positive int; the largest, 2131231333 here, is still below
     * Integer.MAX_VALUE of 2147483647.
     */
    public static final int tooltip_frame_light = 2131231333;

    // assigned at class init so the value is not inlined as a compile-time constant
    static {
        // Reading DrawableRes.ic_mapbox_location_dot runs this block if the class is not yet
        // initialized; changing this number takes effect for already compiled callers without
        // recompiling them, unlike the constants above.
        ic_mapbox_location_dot = 2131231040;
    }
}
