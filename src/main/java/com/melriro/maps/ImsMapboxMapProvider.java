/*
 * Sets up the Mapbox SDK with the API key from resources, then adds itself to the map manager and
 * installs a Mapbox geocoder in LocationHelper.
 */
package com.melriro.maps;

import android.content.Context;

import com.melriro.maps.resources.ResourceIds2;

import app.geocoding.LocationHelper;
import app.geocoding.MapboxGeocoder;

import com.mapbox.mapboxsdk.Mapbox;

public class ImsMapboxMapProvider implements ImsMapManager.ImsMapProvider {

    @Override
    public void initialize(Context context) {
        // Uses the application context, so the SDK keeps no reference to a short-lived context
        // such as an Activity.
        Mapbox.getInstance(context.getApplicationContext(),
                context.getResources().getString(ResourceIds2.map_box_api_key));
        ImsMapManager.getInstance().addProvider(this);
        LocationHelper.getInstance().setGeocoderProvider(new MapboxGeocoder());
        // The maps4 manager gets its own provider as well
        com.melriro.maps4.ImsMapManager.getInstance().registerProvider(new com.melriro.maps4.ImsMapboxMapProvider());
    }


}
