/*
 * Sends one setting change for the signed-in user. buildUrl puts the property name and value,
 * appended exactly as passed, into the query string of /users/{id}/settings. The response body is
 * ignored, because parseResponse always returns null.
 */
package com.melriro.telematics.preferences.request;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;

import com.android.volley.NetworkResponse;

public class PostRemoteSettingsRequest extends ApiRequest<Void> {

    public PostRemoteSettingsRequest(Context context) {
        super(context);
    }

    public String buildUrl(String propertyName, String propertyValue) {
        return getApiV2Url().append("/users/").append(SessionManager.getUserId(mContext)).append("/settings?").append(propertyName).append("=").append(propertyValue).toString();
    }

    @Override
    protected Void parseResponse(NetworkResponse response) {
        return null;
    }

}
