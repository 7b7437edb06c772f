package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the view id resource of the same name in R.
 */
public final class IdResources {
    public static final int badge_score_frag_trips = R.id.badge_score_frag_trips;
    public static final int company_logo_contactus = R.id.company_logo_contactus;
    public static final int contact_us_email = R.id.contact_us_email;
    public static final int dashboard_stub_no_data = R.id.dashboard_stub_no_data;
    public static final int disclosure = R.id.disclosure;
    public static final int dmg_report_button = R.id.dmg_report_button;
    public static final int dmg_report_content = R.id.dmg_report_content;
    public static final int dmg_report_progress_bar = R.id.dmg_report_progress_bar;
    public static final int editText5 = R.id.editText5;
    public static final int fact_content = R.id.fact_content;
    public static final int fact_question = R.id.fact_question;
    public static final int fact_true_tv = R.id.fact_true_tv;
    public static final int licenses = R.id.licenses;
    public static final int patents = R.id.patents;
    public static final int privacy = R.id.privacy;
    public static final int progress_bar = R.id.progress_bar;
    public static final int tag = R.id.tag;
    public static final int terms = R.id.terms;
    public static final int termsandconditions = R.id.termsandconditions;
    public static final int vehiclewarranty = R.id.vehiclewarranty;
    public static final int version = R.id.version;

    private IdResources() {
    }
}
