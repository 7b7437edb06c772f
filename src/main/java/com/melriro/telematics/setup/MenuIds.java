/*
 * Integer ids for menu resources, kept as constants in one final class. Exactly one, wedge_menu,
 * is set in the static block rather than in its declaration.
 */
package com.melriro.telematics.setup;

/**
 * Instead of R.menu.
 */
public final class MenuIds {
    public static final int menu_view_image = 2131558413;
    public static final int info_menu = 2131558402;
    public static final int edit_menu = 2131558400;
    public static final int save_menu = 2131558415;
    public static final int permissions_toolbar_options = 2131558414;
    public static final int menu_logbook = 2131558410;
    public static final int menu_logbook_filter = 2131558411;
    public static final int menu_dashboard = 2131558407;
    public static final int menu_add_drivers = 2131558404;
    public static final int menu_add_drivers_new = 2131558405;
    public static final int menu_remove_guestdriver = 2131558412;
    public static final int incidentreport_clear = 2131558401;
    public static final int menu_leaderboard_fragment = 2131558408;
    public static final int leaderboard_filter = 2131558403;
    public static final int menu_create_personal_leaderboard = 2131558406;
    public static final int menu_leaderboard_public = 2131558409;
    /**
     * As a blank final assigned in the static block, this is not a compile-time constant. Its
     * value is read at run time instead of being copied into callers.
     */
    public static final int wedge_menu;

    static {
        wedge_menu = 2131558416;
    }
}
