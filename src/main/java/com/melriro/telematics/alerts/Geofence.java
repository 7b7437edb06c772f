/*
 * Maps a geofence response to its status text and the array under the lowercase key
 * "drivingzones", each entry parsed as a DrivingZone; getDrivingZones returns null when that key
 * is absent.
 */
package com.melriro.telematics.alerts;

import com.google.gson.annotations.SerializedName;

public class Geofence {
	private static final String STATUS = "status";
	private static final String DRIVING_ZONES = "drivingzones";

	@SerializedName(STATUS) private String status;
	@SerializedName(DRIVING_ZONES) private DrivingZone[] drivingZones;

	public interface OnAlertsLoadFinished {
	}

	public DrivingZone[] getDrivingZones() {
		return drivingZones;
	}
}
