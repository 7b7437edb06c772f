/*
 * Holds named int constants that map string names to fixed numeric identifiers, read statically as
 * StringRes.name. Most are compile-time constants that javac copies into callers. The two
 * status_battery fields are blank finals set in the static block, so callers read them from this
 * class at run time, and they cannot be used as switch case labels.
 */
package app.res.strings;

public final class StringRes {
    /**
     * Declaration order is not value order: these first three lie above 2131822000, while the abc_
     * fields below start lower, at 2131820636.
     */
    public static final int search_menu_title = 2131822135;
    public static final int status_bar_notification_info_overflow = 2131822284;
    public static final int title_settings_dialog = 2131822394;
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
    public static final int rationale_ask = 2131822074;
    public static final int rationale_ask_again = 2131822075;
    /**
     * Blank finals: each must be assigned exactly once in the static block, or compilation fails.
     */
    public static final int status_battery_charging;
    public static final int status_battery_not_charging;

    // assigned at class init so the values are not inlined as compile-time constants
    static {
        // The two values, 2131822285 and 2131822288, differ by three rather than one, so neither
        // can be derived from the other by adding one.
        status_battery_charging = 2131822285;
        status_battery_not_charging = 2131822288;
    }
}
