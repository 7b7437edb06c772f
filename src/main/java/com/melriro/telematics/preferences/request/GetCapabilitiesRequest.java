/*
 * Fetches the system capability list from the v2 API and turns it into a string map. buildUrl
 * appends "/system/capability" to the base from getApiV2Url. parseResponse reads the body as a
 * JSON array of objects, each with "key" and "value" strings. If a key repeats, the later entry
 * overwrites the earlier one.
 */
package com.melriro.telematics.preferences.request;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;

import app.text.TextUtils2;

import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCapabilitiesRequest extends ApiRequest<Map<String, String>> {
    private static final String TAG = GetCapabilitiesRequest.class.getSimpleName();

    public GetCapabilitiesRequest(Context context) {
        super(context);
    }

    public String buildUrl() {
        return getApiV2Url().append("/system/capability").toString();
    }

    @Override
    protected Map<String, String> parseResponse(NetworkResponse response) {
        try {
            JSONArray keyValues = new JSONArray(TextRequest.decodeResponse(response));
            Map<String, String> settings = new HashMap<>();
            for (int i = 0; i < keyValues.length(); i++) {
                settings.put(keyValues.getJSONObject(i).getString("key"), keyValues.getJSONObject(i).getString("value"));
            }
            return settings;
        } catch (JSONException e) {
            // On any JSON error the body is logged with its newlines removed, shortened by
            // ellipsizeSingleLine with a limit of 2000, and null is returned.
            Log.e(TAG, "Unable to parse settings response." + '\n' + '"' + TextUtils2.ellipsizeSingleLine(TextUtils2.removeAll(TextRequest.decodeResponse(response), "\n"), 2000) + '"' + '\n' + e.getMessage());
        }
        return null;
    }
}
