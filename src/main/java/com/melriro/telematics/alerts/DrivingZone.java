/*
 * Gson-filled description of one driving zone, exposing its coordinate rows and zoom level as the
 * strings received.
 */
package com.melriro.telematics.alerts;

public class DrivingZone {
	private String id;
	private String name;
	private String originalName;
	private String shape;
	private String[][] coordinates;
	private String zoomLevel;

	public String[][] getCoordinates() {
		return coordinates;
	}

	public String getZoomLevel() {
		return zoomLevel;
	}
}
