/*
 * Holds the alert settings that Gson fills from the "settings" object of a settings response, one
 * nested Alert per JSON key named in each field's annotation. Each Alert carries a string value
 * plus a description message code and its resolved text. The getters return the parsed Alert
 * objects as they are, or null when that key was absent from the JSON.
 */
package com.melriro.telematics.alerts;

import com.google.gson.annotations.SerializedName;

public class Alerts {
	private static final String ENABLE_ALERTS = "enableAlerts";
	private static final String ENABLE_GEOFENCE_ALERT = "enableGeofenceAlert";
	private static final String ENABLE_LATE_NIGHT_DRIVING_ALERT = "enableLateNightDrivingAlert";
	private static final String EVENT_ALERT_ACCELERATION = "eventAlertAcceleration";
	private static final String EVENT_ALERT_BRAKING = "eventAlertBraking";
	private static final String LATE_NIGHT_DRIVING_ALERT_END = "lateNightDrivingAlertEnd";
	private static final String LATE_NIGHT_DRIVING_ALERT_START = "lateNightDrivingAlertStart";
	private static final String SCORING_ALERT_BRAKING = "scoringAlertBraking";
	private static final String SCORING_ALERT_CORNERING = "scoringAlertCornering";
	private static final String SCORING_ALERT_DISTRACTED_DRIVING = "scoringAlertDistractedDriving";
	private static final String EVENT_SPEEDING = "thresholdAlertSpeeding";
	private static final String SCORING_ALERT_SPEEDING = "scoringAlertSpeeding";
	private static final String ENABLE_DRIVER_LEARNING_PERIOD_CARD = "scoringAlertAcceleration";

	/**
	 * Parsing goes by the annotated key, not the field name, so renaming a field leaves parsing
	 * intact, while changing a constant's string changes which JSON key is read.
	 */
	@SerializedName(ENABLE_ALERTS) private Alert enableAlerts;
	@SerializedName(ENABLE_GEOFENCE_ALERT) private Alert enableGeofenceAlert;
	@SerializedName(ENABLE_LATE_NIGHT_DRIVING_ALERT) private Alert enableLateNightDrivingAlert;
	@SerializedName(EVENT_ALERT_ACCELERATION) private Alert eventAlertAcceleration;
	@SerializedName(EVENT_ALERT_BRAKING) private Alert eventAlertBraking;
	@SerializedName(LATE_NIGHT_DRIVING_ALERT_END) private Alert lateNightDrivingAlertEnd;
	@SerializedName(LATE_NIGHT_DRIVING_ALERT_START) private Alert lateNightDrivingAlertStart;
	@SerializedName(SCORING_ALERT_CORNERING) private Alert scoringAlertCornering;
	@SerializedName(SCORING_ALERT_DISTRACTED_DRIVING) private Alert scoringAlertDistractedDriving;
	/**
	 * The field is named after the JSON key "thresholdAlertSpeeding" held by EVENT_SPEEDING, not
	 * after the constant's own name.
	 */
	@SerializedName(EVENT_SPEEDING) private Alert thresholdAlertSpeeding;
	@SerializedName(SCORING_ALERT_BRAKING) private Alert scoringAlertBraking;
	/**
	 * The key is written inline here; it is the same string that
	 * ENABLE_DRIVER_LEARNING_PERIOD_CARD holds.
	 */
	@SerializedName("scoringAlertAcceleration") private Alert scoringAlertAcceleration;
	@SerializedName(SCORING_ALERT_SPEEDING) private Alert scoringAlertSpeeding;

	public interface OnAlertsLoadFinished {
	}

	public Alert getEnableAlerts() {
		return enableAlerts;
	}

	public Alert getEnableGeofenceAlert() {
		return enableGeofenceAlert;
	}

	public Alert getEnableLateNightDrivingAlert() {
		return enableLateNightDrivingAlert;
	}

	public Alert getEventAlertAcceleration() {
		return eventAlertAcceleration;
	}

	public Alert getEventAlertBraking() {
		return eventAlertBraking;
	}

	public Alert getLateNightDrivingAlertEnd() {
		return lateNightDrivingAlertEnd;
	}

	public Alert getLateNightDrivingAlertStart() {
		return lateNightDrivingAlertStart;
	}

	public Alert getScoringAlertCornering() {
		return scoringAlertCornering;
	}

	public Alert getScoringAlertDistractedDriving() {
		return scoringAlertDistractedDriving;
	}

	public Alert getThresholdAlertSpeeding() {
		return thresholdAlertSpeeding;
	}

	/**
	 * Not static, so each Alert belongs to an enclosing Alerts instance; value is kept as text, so
	 * callers that need a number or flag must convert it themselves.
	 */
	public class Alert {
		public String value;
		public String descriptionMessageCode;
		public String resolvedDescriptionText;
	}
}
