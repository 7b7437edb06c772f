package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the bool resource of the same name in R.
 */
public final class BoolResources {
    public static final int device_required_for_trip = R.bool.device_required_for_trip;
    public static final int enable_powered_by_drivesync_logo = R.bool.enable_powered_by_drivesync_logo;
    public static final int show_links_to_disclosure = R.bool.show_links_to_disclosure;
    public static final int show_links_to_patents = R.bool.show_links_to_patents;
    public static final int show_links_to_terms_and_conditions = R.bool.show_links_to_terms_and_conditions;
    public static final int show_links_to_vehicle_warranty = R.bool.show_links_to_vehicle_warranty;
    public static final int show_privacy_policy = R.bool.show_privacy_policy;
    public static final int showPassangerDriverOption = R.bool.showPassangerDriverOption;

    private BoolResources() {
    }
}
