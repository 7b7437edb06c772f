/*
 * Integer ids for XML resources such as settings screens and badge definitions, held as constants
 * in one final class. settings_permissions alone is assigned in the static block.
 */
package com.melriro.telematics.setup;

/**
 * Instead of R.xml.
 */
public final class StringResIds {
    public static final int timezones = 2132017166;
    public static final int provider_file_paths = 2132017155;
    public static final int google_analytics = 2132017154;
    public static final int debug_google_analytics = 2132017152;
    public static final int remote_config_defaults = 2132017156;
    public static final int debug_remote_config_defaults = 2132017153;
    public static final int settings = 2132017157;
    public static final int settings_headers = 2132017159;
    public static final int settings_developer = 2132017158;
    /**
     * This is not a compile-time constant, because its value comes from the static block. It
     * cannot be used as a switch case label.
     */
    public static final int settings_permissions;
    public static final int standalone_badge = 2132017161;
    public static final int standalone_badge_gravity_top_start = 2132017164;
    public static final int standalone_badge_gravity_bottom_start = 2132017163;
    public static final int standalone_badge_gravity_bottom_end = 2132017162;
    public static final int standalone_badge_offset = 2132017165;

    static {
        settings_permissions = 2132017160;
    }
}
