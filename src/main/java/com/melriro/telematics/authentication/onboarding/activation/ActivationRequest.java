/*
 * Volley-based request type for the activation endpoint. It derives the endpoint address from the
 * v2 API base and wraps the decoded network response in a CredentialsValidationResponse.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.authentication.onboarding.activation.model.CredentialsValidationResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.network.NetworkUtils;

import com.android.volley.NetworkResponse;

public class ActivationRequest extends ApiRequest<CredentialsValidationResponse> {

    public ActivationRequest(Context context, AccountActivationInfo accountInfo) {
        super(context);
    }

    protected String buildActivationUrl() {
        String url = getApiV2Url().toString();
        // String.replace removes every "/v2" occurrence, so a base ending in .../api/v2 becomes
        // .../api/activation once the suffix below is added.
        url = url.replace("/v2", "");
        url += "/activation";
        return url;
    }

    @Override
    protected CredentialsValidationResponse parseResponse(NetworkResponse networkResponse) {
        return new CredentialsValidationResponse(NetworkUtils.decodeResponse(networkResponse));
    }

}
