/*
 * Builds the current user's rewards URL and returns the reply body undecoded, as plain text for
 * the caller to parse.
 */
package com.melriro.telematics.awards;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.TextRequest;

/**
 * GET {apiV2}/users/{current user}/rewards. The reply body is handed on as text.
 */
public class RewardsRequest extends ApiRequest<String> {

    public RewardsRequest(Context context) {
        super(context);
    }

    /**
     * The user id is read from SessionManager each time the URL is built.
     */
    public String getUrl() {
        return getApiV2Url()
                .append("/users/")
                .append(SessionManager.getUserId(mContext))
                .append("/rewards")
                .toString();
    }

    @Override
    protected String parseResponse(NetworkResponse response) {
        return TextRequest.decodeResponse(response);
    }
}
