/*
 * Connects the Mapbox-based map to ImsMapManager: initialize configures MapSdk with the key read
 * through ResourceIds2.map_box_api_key, registers this provider and installs a MapboxGeocoder.
 * After that, createMap returns a new MapboxMapDelegate on each call.
 */
package com.melriro.maps4;

import android.content.Context;

import app.geocoding.LocationHelper;
import app.geocoding.MapboxGeocoder;
import app.maps.sdk.MapSdk;
import com.melriro.maps.resources.ResourceIds2;

/**
 * Mapbox map specific
 */
public class ImsMapboxMapProvider implements ImsMapManager.ImsMapProvider {

	@Override
	public void initialize(Context context) {
		// Configure the map SDK with the access token
		MapSdk.initialize(context.getApplicationContext(), context.getString(ResourceIds2.map_box_api_key));

		// registerProvider appends without checking for duplicates, so each extra initialize call
		// adds this provider again; lookups still return the first match.
		ImsMapManager.getInstance().registerProvider(this);

		// Set the geocoder instance
		LocationHelper.getInstance().setGeocoderProvider(new MapboxGeocoder());
	}

	@Override
	public BaseMap createMap() {
		return new MapboxMapDelegate();
	}

	@Override
	public String getType() {
		// The manager compares this text ignoring case, so any casing of it selects this provider.
		return "OSM/Mapbox";
	}
}
