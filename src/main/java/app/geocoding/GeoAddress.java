/*
 * Holds a location and a map of address parts and renders them as a one-line POI or TRIP string.
 * Subclasses fill the map and may override formatting and line access.
 */
package app.geocoding;

import android.content.Context;

import app.text.TextUtils2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("StringBufferWithoutInitialCapacity")
public class GeoAddress
{
	protected final LatLng2 location;
	protected final Map<AddressPart, String> components;

	public GeoAddress(String name, LatLng2 location) {
		this.location = location;
		this.components = new HashMap<>();
	}


	private void appendComponent(StringBuilder addressBuilder, AddressPart part) {
		if (hasComponent(part)) {
			if (addressBuilder.length() > 0)
				addressBuilder.append(", ");
			addressBuilder.append(getComponent(part));
		}
	}


	/**
	 * POI returns COMBINED with " " plus the postal code removed, so "1 Main St, Springfield
	 * 12345" becomes "1 Main St, Springfield". It falls back to TRIP when COMBINED is blank.
	 */
	public String format(Context context, CompositeAddress.FormatStyle style) {
		switch (style) {
			case POI:
				if (hasComponent(AddressPart.COMBINED))
					return hasComponent(AddressPart.POSTAL_CODE) ? components.get(AddressPart.COMBINED)
							.replace(" " + getComponent(AddressPart.POSTAL_CODE), "") : components.get(AddressPart.COMBINED);
				else
					return format(context, CompositeAddress.FormatStyle.TRIP);
			case TRIP:
				StringBuilder addressBuilder = new StringBuilder();
				// The street is dropped when it equals "Unnamed Road" in any letter case, so
				// street "unnamed road", city "Springfield" and region "IL" give "Springfield,
				// IL".
				if (!TextUtils2.isSameTextIgnoreCase(getComponent(AddressPart.STREET_NAME), "Unnamed Road"))
					appendComponent(addressBuilder, AddressPart.STREET_NAME);
				appendComponent(addressBuilder, AddressPart.CITY);
				appendComponent(addressBuilder, AddressPart.REGION);
				return addressBuilder.toString();
		}
		return components.get(AddressPart.COMBINED);
	}


	public LatLng2 getLocation() {return location;}


	public List<String> getLines() {
		return hasComponent(AddressPart.COMBINED) ? Collections.singletonList(getComponent(AddressPart.COMBINED)) : null;
	}


	public String getComponent(AddressPart key) {return components.get(key);}


	/**
	 * Blank values count as absent here, while getComponent still returns them as stored.
	 */
	public boolean hasComponent(AddressPart key) {
		return !TextUtils2.isBlank(components.get(key));
	}


	@Override
	public String toString() {
		return hasComponent(AddressPart.COMBINED) ? getComponent(AddressPart.COMBINED) : super.toString();
	}


	public enum AddressPart
	{
		STREET_NUMBER,
		STREET_NAME,
		CITY,
		REGION,
		COUNTRY,
		POSTAL_CODE,
		COMBINED
	}
}
