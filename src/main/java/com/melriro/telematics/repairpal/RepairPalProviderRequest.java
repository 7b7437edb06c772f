/*
 * Queues a GET for the provider settings JSON from the app's own API base URL; the parsed
 * JSONObject or the error goes to the caller's listeners.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.VolleyManager;

import org.json.JSONObject;

public class RepairPalProviderRequest {
	public void fetchProviders(
			Context context,
			Response.Listener<JSONObject> successListener,
			Response.ErrorListener errorListener) {
		String apiBaseUrl = NetworkUtils.getBaseUrl(context);
		// The path has no leading slash, so the joined URL is correct only when the base URL ends
		// with one.
		String url = apiBaseUrl + "api/v2/system/providers/repairpal";
		// Passing a null body keeps this a plain GET with no JSON payload.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener) {};
		VolleyManager.getInstance(context).addToRequestQueue(request);
	}
}
