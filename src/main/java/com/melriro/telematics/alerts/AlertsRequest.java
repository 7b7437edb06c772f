/*
 * Builds the per-user settings URL and turns a response body into an Alerts object. The URL
 * combines the v2 API base, the session's user id, targetId, targetType and any extra query text;
 * parsing reads the top-level "settings" object and hands it to Gson.
 */
package com.melriro.telematics.alerts;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertsRequest extends ApiRequest<Alerts> {
	private static final String TAG = "Alerts";

	public AlertsRequest(Context context) {
		super(context);
	}

	/**
	 * Example: targetId "a1", targetType "vehicle" and sb "&x=1" give base +
	 * "/users/<userId>/settings?targetId=a1&targetType=vehicle&x=1"; values are not URL-encoded,
	 * and a null argument is appended as the text "null".
	 */
	public String buildSettingsUrl(String targetId, String targetType, StringBuilder sb) {
		return getApiV2Url()
			.append("/users/")
			.append(SessionManager.getUserId(mContext))
			.append("/settings?")
			.append("targetId=").append(targetId)
			.append("&targetType=").append(targetType)
			.append(sb)
			.toString();
	}

	@Override
	protected Alerts parseResponse(NetworkResponse response) {
		Gson gson = new Gson();

		// A malformed body or a missing "settings" key raises JSONException, which is logged
		// together with the raw body and turned into a null result.
		try {
			JSONObject jsonResponse = new JSONObject(TextRequest.decodeResponse(response));
			return gson.fromJson(jsonResponse.getJSONObject("settings").toString(), Alerts.class);
		} catch (JSONException e) {
			Log.e(TAG, "Unable to parse settings response.\n\"" + TextRequest.decodeResponse(response) + "\"");
			return null;
		}
	}
}
