package com.melriro.maps4;

import android.content.Context;
import android.view.View;

import app.geocoding.LatLng2;

/**
 * Listen to events
 */
public interface MapEventListener {

	/**
	 * Invoked when map is ready
	 */
	void onMapReady();

	/**
	 * Invoked when camera change
	 */
	void onCameraChange(LatLng2 newCenter, float zoom, float direction);

	/**
	 * Invoked when info is requested
	 */
	View getInfoContents(Context context, MarkerOptions2 marker, View proposedView);

	/**
	 * Invoked when info is clicked
	 */
	void onMarkerInfoClick(MarkerOptions2 marker);

	/**
	 * Invoked when the marker is clicked
	 * @param marker the marker
	 * @return <code>true</code> to  be seen as handled
	 */
	boolean onMarkerClick(MarkerOptions2 marker);

	/**
	 * Invoked when a line is clicked
	 * @param line the line
	 * @return <code>true</code> when handled
	 */
	boolean onLineClick(Line line);
}
