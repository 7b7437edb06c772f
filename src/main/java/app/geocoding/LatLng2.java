/*
 * Immutable latitude/longitude pair with conversion to and from android.location.Location, value
 * equality, and a fixed-format string that CachedGeocoder uses as a cache key.
 */
package app.geocoding;

import android.location.Location;

import java.util.Locale;

public class LatLng2
{
	public final double latitude;
	public final double longitude;


	public LatLng2(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}


	/**
	 * A null Location yields (0,0).
	 */
	public LatLng2(Location location) {
		this(location != null ? location.getLatitude() : 0.0, location != null ? location.getLongitude() : 0.0);
	}


	public double getLatitude() {return latitude;}


	public Location toLocation() {
		return toNamedLocation(LatLng2.class.getSimpleName());
	}


	public Location toNamedLocation(String name) {
		Location location = new Location(name);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}


	public double getLongitude() {return longitude;}


	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		else if (obj instanceof LatLng2) {
			LatLng2 latLng = (LatLng2) obj;
			// Doubles are compared exactly, so two points that print the same under toString can
			// still be unequal.
			return latLng.latitude == latitude && latLng.longitude == longitude;
		} else
			return false;
	}


	@Override
	public int hashCode() {return Double.valueOf(latitude).hashCode() + 31 * Double.valueOf(longitude).hashCode();}


	/**
	 * Locale.US keeps the decimal point a period on every device, so (51.5,-0.12) prints as
	 * "(51.50000,-0.12000)".
	 */
	@Override
	public String toString() {return String.format(Locale.US, "(%.5f,%.5f)", latitude, longitude);}
}
