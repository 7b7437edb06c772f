/*
 * Registers one vehicle's VIN with the telematics API. It does this by queuing a form-encoded POST
 * on the shared Volley queue, and the response string or the failure goes to the caller's
 * listeners. Without an API key nothing is sent and only an error is logged.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.network.VolleyManager;

import java.util.HashMap;
import java.util.Map;

public class ConnectedCarsRequest {

	private String apiKey;
	public final static String TAG = "e";

	public ConnectedCarsRequest(String apikey) {
		apiKey = apikey;
	}

	public void fetchConnectedCars(Context context,
								   final Automobiles.Vehicle vehicle,
								   Response.Listener<String> successListener,
								   Response.ErrorListener errorListener) {
		// With a null key neither listener is ever called, so a caller waiting for a callback gets
		// none.
		if (apiKey != null) {
			Uri.Builder uriBuilder = TelematicsApi.getInstance().getUriBuilder();
			uriBuilder.path("/api/v2/telematics/connected_cars.json");
			String url = uriBuilder.toString();

			// Read into a final local so the anonymous request can still reach the VIN when Volley
			// later asks it for the body.
			final String vin = vehicle.getVin();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, successListener, errorListener) {
				// Volley calls this while building the POST body and form-encodes the map, so the
				// key and VIN travel in the body rather than in the URL.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("api_key", apiKey);
					params.put("vin", vin);
					return params;
				}
			};
			VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
		} else {
			Log.e(TAG, "RepairPal API key not found");
		}
	}
}
