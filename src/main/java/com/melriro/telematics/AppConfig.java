package com.melriro.telematics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.LinkProvider;
import com.melriro.telematics.screens.sidenav.SideNavDestination;
import com.melriro.telematics.screens.sidenav.SideNavProvider;
import com.melriro.telematics.screens.sidenav.TelematicsSideNavProvider;

import java.util.Locale;

/**
 * The app's build configuration: feature switches, limits, URLs and the screens the app offers.
 * Every value is read from the app's resources (bool, string, integer and array), so a build
 * flavour changes the app by overriding resources. One instance per process; TelematicsApplication
 * creates it at start.
 */
public class AppConfig {

    /**
     * What a user signs in with.
     */
    public enum LoginType {
        ACCOUNT_NUMBER,
        PHONE_NUMBER,
        POLICY_NUMBER
    }

    /**
     * Whether guests are invited as drivers of the account or as drivers of a vehicle.
     */
    public enum GuestModel {
        DRIVER_BASED,
        VEHICLE_BASED
    }

    /**
     * Formats a distance given in metres for display.
     */
    public interface DistanceFormatter {
        String format(Context context, float meters);
    }

    /**
     * Pluggable parts of the app.
     */
    public static class Features {
        private LinkProvider linkProvider;
        private SideNavProvider sideNavProvider;

        /**
         * The About links. By default the About screen lists its own links.
         */
        public LinkProvider getLinkProvider() {
            if (linkProvider == null) {
                linkProvider = (context, links) -> {
                    if (context instanceof LinkProvider) {
                        ((LinkProvider) context).populateLinks(context, links);
                    }
                };
            }
            return linkProvider;
        }

        public Features setLinkProvider(LinkProvider linkProvider) {
            this.linkProvider = linkProvider;
            return this;
        }

        /**
         * The screens of the side navigation.
         */
        public SideNavProvider getSideNavProvider() {
            if (sideNavProvider == null) {
                sideNavProvider = new TelematicsSideNavProvider();
            }
            return sideNavProvider;
        }

        public Features setSideNavProvider(SideNavProvider sideNavProvider) {
            this.sideNavProvider = sideNavProvider;
            return this;
        }
    }

    private static AppConfig instance;

    private final Context context;
    private final Features features = new Features();
    private DistanceFormatter distanceFormatter;

    protected AppConfig(Context context) {
        this.context = context;
    }

    /**
     * Only the first call uses the context, to reach the application; an Application passed in is
     * used as it is.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context instanceof Application ? context : context.getApplicationContext());
        }
        return instance;
    }

    public static AppConfig get(Context context) {
        return getInstance(context);
    }

    private Resources res() {
        return context.getResources();
    }

    public boolean getBoolean(int boolRes) {
        return res().getBoolean(boolRes);
    }

    private String string(int stringRes) {
        return res().getString(stringRes);
    }

    private int integer(int integerRes) {
        return res().getInteger(integerRes);
    }

    public Features getFeatures() {
        return features;
    }

    // ---- Screens

    /**
     * The side-navigation destination with this screen id, or null.
     */
    public SideNavDestination findScreen(int screenId) {
        return features.getSideNavProvider().getDestination(screenId);
    }

    /**
     * Opens a screen by id: an activity screen is started with the extras; a fragment screen is
     * shown in the main screen. Returns false when the id names no screen.
     */
    public boolean openScreen(Context context, int screenId, Bundle extras) {
        SideNavDestination destination = findScreen(screenId);
        if (destination == null) {
            return false;
        }
        Intent intent;
        if (destination.fragmentClass != null || destination.activityClass == null) {
            intent = TelematicsActivity.createIntent(context, screenId);
            if (extras != null) intent.putExtras(extras);
        } else {
            intent = destination.createIntent(context, extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    // ---- Build

    public boolean isDeveloperMode() {
        return getBoolean(R.bool.config_developer_mode);
    }

    public boolean isBuildTagVisible() {
        return getBoolean(R.bool.config_build_tag_visible);
    }

    public String getBuildTag() {
        return string(R.string.app_build_tag);
    }

    /**
     * The build tag with the version name and code, e.g. "beta 3.2 (41)".
     */
    public String getBuildDescription() {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // No package info: the tag alone
        }
        return (getBuildTag() + " " + version).trim();
    }

    /**
     * The configuration version; below 3.0 the server expects older activation requests.
     */
    public double getVersion() {
        try {
            return Double.parseDouble(string(R.string.config_version).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- Trip detection and data collection

    public boolean isTripDetectionEnabled() {
        return getBoolean(R.bool.config_trip_detection_enabled);
    }

    public boolean isTripDetectionInfoEnabled() {
        return getBoolean(R.bool.config_trip_detection_info_enabled);
    }

    public boolean isMobileCollectionOn() {
        return getBoolean(R.bool.config_mobile_collection_on);
    }

    public boolean shouldActivateForDataCollection() {
        return getBoolean(R.bool.config_activate_for_data_collection);
    }

    public boolean shouldRegisterPush() {
        return getBoolean(R.bool.config_register_push);
    }

    public boolean isDiscardUnverifiedTrips() {
        return getBoolean(R.bool.config_discard_unverified_trips);
    }

    public boolean isLocationEnabled() {
        return getBoolean(R.bool.config_location_enabled);
    }

    public boolean isMotionEnabled() {
        return getBoolean(R.bool.config_motion_enabled);
    }

    public boolean isGyroEnabled() {
        return getBoolean(R.bool.config_gyro_enabled);
    }

    public boolean isSpeedLimitEnabled() {
        return getBoolean(R.bool.config_speed_limit_enabled);
    }

    public int getMagnetometerFrequency() {
        return integer(R.integer.config_magnetometer_frequency);
    }

    public int getGyroFrequency() {
        return integer(R.integer.config_gyro_frequency);
    }

    public int getAccelerometerFrequency() {
        return integer(R.integer.config_accelerometer_frequency);
    }

    /**
     * Battery level, in percent, under which trips are not recorded.
     */
    public int getBatteryThreshold() {
        return integer(R.integer.config_battery_threshold);
    }

    /**
     * Number of discarded trips from which a device is shown as failing.
     */
    public int getDiscardedTripLimit() {
        return integer(R.integer.config_discarded_trip_limit);
    }

    public String getUploadUrl() {
        // config_upload_url is a path under the base URL, as the other requests' are
        return NetworkUtils.getBaseUrl(context) + string(R.string.config_upload_url);
    }

    public boolean isBackgroundCheckEnabled() {
        return getBoolean(R.bool.config_background_check_enabled);
    }

    // ---- Account and enrolment

    public LoginType getLoginType() {
        return parse(LoginType.class, string(R.string.config_login_type), LoginType.ACCOUNT_NUMBER);
    }

    public boolean isSelfEnrollment() {
        return getBoolean(R.bool.config_self_enrollment);
    }

    public UserProfile.ENROLLMENT_TYPE_ENUM getEnrollmentType() {
        return UserProfile.ENROLLMENT_TYPE_ENUM.valueOf(string(R.string.config_enrollment_type).trim().toUpperCase(Locale.US));
    }

    public boolean isVehicleIdentifierRequired() {
        return getBoolean(R.bool.config_vehicle_identifier_required);
    }

    public boolean isWtwAccount() {
        return getBoolean(R.bool.config_wtw_account);
    }

    // ---- Guests and sharing

    public boolean isGuestsEnabled() {
        return getBoolean(R.bool.config_guests_enabled);
    }

    public GuestModel getGuestModel() {
        return parse(GuestModel.class, string(R.string.config_guest_model), GuestModel.DRIVER_BASED);
    }

    public boolean isVehicleSharingEnabled() {
        return getBoolean(R.bool.config_vehicle_sharing_enabled);
    }

    public boolean isLastNameInviteEnabled() {
        return getBoolean(R.bool.config_last_name_invite_enabled);
    }

    // ---- Scores, badges, discounts

    public boolean isScoresEnabled() {
        return getBoolean(R.bool.config_scores_enabled);
    }

    public boolean isBadgesEnabled() {
        return getBoolean(R.bool.config_badges_enabled);
    }

    public boolean isDiscountScoresEnabled() {
        return getBoolean(R.bool.config_discount_scores_enabled);
    }

    public boolean isLeaderboardEnabled() {
        return getBoolean(R.bool.config_leaderboard_enabled);
    }

    /**
     * Default discounts, in percent, shown until the server sends the user's own.
     */
    public float getCurrentDiscount() {
        return integer(R.integer.config_current_discount);
    }

    public float getProjectedDiscount() {
        return integer(R.integer.config_projected_discount);
    }

    public float getDiscountRangeMin() {
        return integer(R.integer.config_discount_range_min);
    }

    public float getDiscountRangeMax() {
        return integer(R.integer.config_discount_range_max);
    }

    public long getDrivingLeftInSeconds() {
        return integer(R.integer.config_driving_left_in_seconds);
    }

    // ---- Profile

    public String[] getProfileTabs() {
        return res().getStringArray(R.array.config_profile_tabs);
    }

    public boolean isProfileEditingEnabled() {
        return getBoolean(R.bool.config_profile_editing_enabled);
    }

    public boolean useDetailedProfileHeader() {
        return getBoolean(R.bool.config_use_detailed_profile_header);
    }

    // ---- Display

    public boolean isLongDateFormatEnabled() {
        return getBoolean(R.bool.config_long_date_format_enabled);
    }

    public boolean useCustomDateFormats() {
        return getBoolean(R.bool.config_use_custom_date_formats);
    }

    public boolean isFragmentDialogEnabled() {
        return getBoolean(R.bool.config_fragment_dialog_enabled);
    }

    public boolean useSystemDialogs() {
        return getBoolean(R.bool.config_use_system_dialogs);
    }

    public boolean showLogo() {
        return getBoolean(R.bool.config_show_logo);
    }

    public boolean isLogoLinkDisabled() {
        return getBoolean(R.bool.config_logo_link_disabled);
    }

    /**
     * Distances in kilometres, or in miles when the build uses imperial units.
     */
    public DistanceFormatter getDistanceFormatter() {
        if (distanceFormatter == null) {
            distanceFormatter = (ctx, meters) -> {
                boolean imperial = ctx != null ? ctx.getResources().getBoolean(R.bool.config_use_imperial_units)
                        : getBoolean(R.bool.config_use_imperial_units);
                return imperial
                        ? String.format(Locale.getDefault(), "%.1f mi", meters / 1609.344f)
                        : String.format(Locale.getDefault(), "%.1f km", meters / 1000f);
            };
        }
        return distanceFormatter;
    }

    // ---- Documents and links

    public boolean useRemoteEula() {
        return getBoolean(R.bool.config_use_remote_eula);
    }

    public boolean useCustomEulaUrl() {
        return getBoolean(R.bool.config_use_custom_eula_url);
    }

    public String getLearnMoreLink() {
        return string(R.string.config_learn_more_link);
    }

    public String getDamageReportUrl() {
        return string(R.string.config_damage_report_url);
    }

    // ---- Rating prompt

    /**
     * The preference key under which the time of the last rating prompt is kept.
     */
    public String getRatingPromptKey() {
        return string(R.string.config_rating_prompt_key);
    }

    public int getRatingReminderDays() {
        return integer(R.integer.config_rating_reminder_days);
    }

    // ---- Dashboard cards

    public boolean isTop10CardEnabled() {
        return getBoolean(R.bool.config_top10_card_enabled);
    }

    public boolean isVersionCardEnabled() {
        return getBoolean(R.bool.config_version_card_enabled);
    }

    public boolean isRateCardEnabled() {
        return getBoolean(R.bool.config_rate_card_enabled);
    }

    public int getRateCardMinimumScore() {
        return integer(R.integer.config_rate_card_minimum_score);
    }

    public String getRemindLaterPreferenceKey() {
        return string(R.string.config_remind_later_preference_key);
    }

    public boolean isHopeCardEnabled() {
        return getBoolean(R.bool.config_hope_card_enabled);
    }

    public boolean isLeaderboardCardEnabled() {
        return getBoolean(R.bool.config_leaderboard_card_enabled);
    }

    // ---- Side-navigation features

    public boolean isGeofenceAlertsEnabled() {
        return getBoolean(R.bool.config_geofence_alerts_enabled);
    }

    public boolean isRoadsideAssistanceEnabled() {
        return getBoolean(R.bool.config_roadside_assistance_enabled);
    }

    /**
     * Whether roadside assistance is offered wherever the driver is, without the region check.
     */
    public boolean isRsaAvailable() {
        return getBoolean(R.bool.config_rsa_available);
    }

    public boolean isDamageReportEnabled() {
        return getBoolean(R.bool.config_damage_report_enabled);
    }

    public boolean isSnoozeEnabled() {
        return getBoolean(R.bool.config_snooze_enabled);
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) {
        try {
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
