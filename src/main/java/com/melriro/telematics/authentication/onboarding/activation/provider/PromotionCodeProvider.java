/*
 * Sends an activation code to the backend and turns the reply into an ActivationStatus for the
 * caller's callback. Each call makes its own request object and adds it to the provider's request
 * list before executing it.
 */
package com.melriro.telematics.authentication.onboarding.activation.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.authentication.onboarding.activation.model.ActivationStatus;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.network.TextRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend about a promotion/activation code: POST api/activation with action=validateCode
 * and code; the answer {"code": n} becomes an ActivationStatus.
 */
public class PromotionCodeProvider extends BaseProvider {

    public PromotionCodeProvider(Context context) {
        super(context);
    }

    public void validateCode(String code, ApiRequest.ResponseCallback<ActivationStatus> callback) {
        PromotionCodeRequest request = new PromotionCodeRequest(mContext);
        mRequestList.add(request);
        Map<String, String> params = new HashMap<>();
        params.put("action", "validateCode");
        params.put("code", code);
        // The 1 is Volley's POST method; the URL is the API base with "/activation" appended.
        request.executeRequest(1, request.getApiUrl().append("/activation").toString(), params, callback, false, true);
    }

    static class PromotionCodeRequest extends ApiRequest<ActivationStatus> {

        PromotionCodeRequest(Context context) {
            super(context);
        }

        @Override
        protected ActivationStatus parseResponse(NetworkResponse networkResponse) {
            try {
                JSONObject json = new JSONObject(TextRequest.decodeResponse(networkResponse));
                // A reply without "code" counts as rejected; {"code":0} yields REGISTRATION, and
                // {"code":5} an existing-account activation.
                return new ActivationStatus(json.optInt("code", ActivationStatus.REJECTED));
            } catch (JSONException e) {
                // A body that is not JSON is treated as a rejection rather than passed on as an
                // error.
                return new ActivationStatus(ActivationStatus.REJECTED);
            }
        }
    }
}
