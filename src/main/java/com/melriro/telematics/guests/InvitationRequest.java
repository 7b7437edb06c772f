/*
 * Posts invitations to the v3 API. Both URL getters are redirected, so getInvitationsUrl yields
 * the base URL plus api/v3/invitations. parseResponse passes the raw NetworkResponse through the
 * processResponse hook and hands it back to callers unchanged.
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.NetworkUtils;

import com.android.volley.NetworkResponse;

public class InvitationRequest extends ApiRequest {

    public InvitationRequest(Context context) {
        super(context);
    }

    @Override
    public StringBuilder getApiV2Url() {
        return new StringBuilder(NetworkUtils.getBaseUrl(mContext))
                .append("api/v3");
    }

    @Override
    public StringBuilder getApiUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl(mContext))
                .append("api");
    }

    @Override
    protected Object parseResponse(NetworkResponse response) {
        processResponse(response);
        return response;
    }

    public String getInvitationsUrl() {
        return getApiV2Url()
                .append("/invitations")
                .toString();
    }

    /**
     * Returns its input unchanged here. A subclass can override it to inspect the reply, but
     * parseResponse ignores its return value.
     */
    protected NetworkResponse processResponse(NetworkResponse response) {
        return response;
    }

}
