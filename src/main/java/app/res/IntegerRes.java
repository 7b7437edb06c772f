/*
 * Int constants naming integer resource identifiers, read wherever code needs one of these
 * resource ids.
 */
package app.res;

public final class IntegerRes {
	public static final int abc_config_activityDefaultDur = 2131361792;
	public static final int abc_config_activityShortDur = 2131361793;
	public static final int beacon_check_period;
	public static final int beacon_connect_timeout;
	public static final int cancel_button_image_alpha = 2131361799;
	public static final int config_tooltipAnimTime = 2131361804;
	public static final int device_verify_timeout;
	public static final int google_play_services_version = 2131361819;
	public static final int status_bar_notification_info_maxnum = 2131361850;
	public static final int vehicle_verification_period;

	static {
		// Because these four are assigned in a static initializer, they are not compile-time
		// constants: other classes read them at run time instead of inlining them, and they cannot
		// be used as switch case labels.
		beacon_check_period = 2131361796;
		beacon_connect_timeout = 2131361797;
		device_verify_timeout = 2131361817;
		vehicle_verification_period = 2131361853;
	}
}
