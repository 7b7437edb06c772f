/*
 * Fetches repair estimates for one trouble code near one place. The vehicle is first mapped to its
 * uuid, then a GET URL carrying uuid, code and coordinates is queued on the shared Volley queue,
 * and the raw response string goes to the caller's success listener.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.network.VolleyManager;

public class EstimateRequest {
	public void fetchEstimates(Context context,
								Automobiles.Vehicle vehicle,
								String code,
								Location location,
								Response.Listener<String> successListener,
								Response.ErrorListener errorListener) {

		// The mapping must be non-null, because its uuid is read at once; the estimates endpoint
		// identifies the car by that uuid, not by the VIN.
		final VehicleMapping vehicleMapping = TelematicsApi.getInstance().getVehicleMapping(vehicle);
		String searchEndpoint = "/api/v2/telematics/estimates.json";
		Uri.Builder uriBuilder = TelematicsApi.getInstance().getUriBuilder();
		uriBuilder.path(searchEndpoint);
		uriBuilder.appendQueryParameter("uuid", vehicleMapping.uuid);
		// Only one code is sent per call, under the array-style key.
		uriBuilder.appendQueryParameter("codes[]", code);
		// Coordinates go out as String.valueOf decimals, e.g. a latitude of 37.5 is sent as
		// "37.5".
		uriBuilder.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
		uriBuilder.appendQueryParameter("long", String.valueOf(location.getLongitude()));
		String url = uriBuilder.toString();

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, successListener, errorListener);
		VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
	}
}
