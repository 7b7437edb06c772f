/*
 * Axis-aligned latitude/longitude box stored as minimum and maximum values. Constructors and
 * setBounds order two corners, include widens the box, and the getters derive the corners, center
 * and spans from it.
 */
package app.geocoding;

@SuppressWarnings("override")
public class LatLngBounds2
{
	/**
	 * Every constructor goes through setBounds, so this is true for any constructed instance and
	 * hasPoints returns true.
	 */
	protected boolean initialized;
	protected double minLatitude;
	protected double minLongitude;
	protected double maxLatitude;
	protected double maxLongitude;


	public LatLngBounds2(LatLng2 latLng) {
		this(latLng, latLng);
	}


	public LatLngBounds2(LatLng2 southwest, LatLng2 northeast) {
		this(southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude);
	}


	public LatLngBounds2(double latitude1, double longitude1, double latitude2, double longitude2) {
		setBounds(latitude1, longitude1, latitude2, longitude2);
	}


	/**
	 * Starts from the first non-null point and widens with the rest; returns null when there are
	 * no non-null points, including an empty call.
	 */
	public static LatLngBounds2 boundsOf(LatLng2... points) {
		LatLngBounds2 bounds = null;
		for (LatLng2 p : points)
			if (p != null)
				if (bounds == null)
					bounds = new LatLngBounds2(p);
				else
					bounds.include(p);
		return bounds;
	}


	public LatLng2 center() {
		// Plain average of the corners: bounds (10,20)-(20,40) have center (15,30).
		return new LatLng2((minLatitude + maxLatitude) / 2, (minLongitude + maxLongitude) / 2);
	}


	public double getLatitudeSpan() {
		return Math.abs(maxLatitude - minLatitude);
	}


	public double getLongitudeSpan() {
		return Math.abs(maxLongitude - minLongitude);
	}


	public LatLng2 getNorthEast() {
		return hasPoints() ? new LatLng2(maxLatitude, maxLongitude) : null;
	}


	public LatLng2 getSouthWest() {
		return hasPoints() ? new LatLng2(minLatitude, minLongitude) : null;
	}


	public boolean hasPoints() {return initialized;}


	public LatLngBounds2 include(double latitude, double longitude) {
		minLatitude = Math.min(minLatitude, latitude);
		minLongitude = Math.min(minLongitude, longitude);
		maxLatitude = Math.max(maxLatitude, latitude);
		maxLongitude = Math.max(maxLongitude, longitude);
		initialized = true;
		return this;
	}


	public LatLngBounds2 include(LatLng2 point) {
		if (point != null)
			include(point.latitude, point.longitude);
		return this;
	}


	/**
	 * Corners may come in any order: (10,30) and (5,20) give minimum (5,20) and maximum (10,30).
	 */
	public LatLngBounds2 setBounds(double latitude1, double longitude1, double latitude2, double longitude2) {
		minLatitude = Math.min(latitude1, latitude2);
		minLongitude = Math.min(longitude1, longitude2);
		maxLatitude = Math.max(latitude1, latitude2);
		maxLongitude = Math.max(longitude1, longitude2);
		initialized = true;
		return this;
	}
}
