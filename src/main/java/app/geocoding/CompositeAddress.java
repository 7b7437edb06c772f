/*
 * Holds the list of results from one lookup and answers format, location, lines and components
 * from the first entry, or with null or false when the list is empty.
 */
package app.geocoding;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CompositeAddress extends GeoAddress
{
	protected final List<GeoAddress> addresses = new ArrayList<>();


	public CompositeAddress(GeocoderSource source, String address, List<GeoAddress> addresses) {
		this(source, null, address, addresses);
	}


	public CompositeAddress(GeocoderSource source, LatLng2 location, List<GeoAddress> addresses) {
		this(source, location, null, addresses);
	}


	private CompositeAddress(GeocoderSource source, LatLng2 location, String address, List<GeoAddress> addresses) {
		// A forward lookup has no coordinates, so the base location becomes (0,0); the entries are
		// copied into this object's own list.
		super(address, location != null ? location : new LatLng2(0, 0));
		this.addresses.addAll(addresses);
	}


	public String format(Context context, FormatStyle style) {
		return addresses.size() > 0 ? addresses.get(0).format(context, style) : null;
	}


	/**
	 * Reads the first result's coordinates, not the base location, so an empty result list yields
	 * null even for a reverse lookup.
	 */
	public LatLng2 getLocation() {
		return addresses.size() > 0 ? addresses.get(0).getLocation() : null;
	}


	public List<String> getLines() {
		return addresses.size() > 0 ? addresses.get(0).getLines() : null;
	}


	public String getComponent(AddressPart key) {
		return addresses.size() > 0 ? addresses.get(0).getComponent(key) : null;
	}


	public boolean hasComponent(AddressPart key) {
		return addresses.size() > 0 && addresses.get(0).hasComponent(key);
	}


	public List<GeoAddress> getAddresses() {return addresses;}


	public enum FormatStyle
	{
		POI,
		TRIP
	}


	public enum GeocoderSource
	{
		ANDROID,
		GOOGLE,
		MAPBOX,
		NONE
	}
}
