package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the layout resource of the same name in R.
 */
public final class LayoutResources {
    public static final int activity_about = R.layout.activity_about;
    public static final int activity_badge_score = R.layout.activity_badge_score;
    public static final int activity_contact_us = R.layout.activity_contact_us;
    public static final int activity_damage_report = R.layout.activity_damage_report;
    public static final int activity_damage_report_navigation = R.layout.activity_damage_report_navigation;
    public static final int driving_fact_activity = R.layout.driving_fact_activity;

    private LayoutResources() {
    }
}
