/*
 * Loads the signed-in user's settings from /users/{id}/settings under the v2 API base, using the
 * user id that SessionManager holds for mContext. parseResponse takes the "settings" object from
 * the top-level JSON body and lets Gson map it onto Settings. If the body is not JSON or lacks
 * that object, the whole body is logged and null is returned.
 */
package com.melriro.telematics.preferences.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.preferences.model.Settings;

import com.android.volley.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRemoteSettingsRequest extends ApiRequest<Settings> {
    private static final String TAG = GetRemoteSettingsRequest.class.getSimpleName();

    public GetRemoteSettingsRequest(Context context) {
        super(context);
    }

    public String buildUrl() {
        return getApiV2Url().append("/users/").append(SessionManager.getUserId(mContext)).append("/settings").toString();
    }

    @Override
    protected Settings parseResponse(NetworkResponse response) {
        Gson gson = new Gson();
        try {
            // The nested object is turned back into text because Gson is given a string here, not
            // an org.json object.
            return gson.fromJson(new JSONObject(TextRequest.decodeResponse(response)).getJSONObject("settings").toString(), Settings.class);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse settings response." + '\n' + '"' + TextRequest.decodeResponse(response) + '"');
        }
        return null;
    }
}
