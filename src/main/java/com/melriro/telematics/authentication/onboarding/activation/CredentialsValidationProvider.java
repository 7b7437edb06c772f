/*
 * Checks activation credentials with the server. It maps fields of an AccountActivationInfo into
 * request parameters and sends them through an ActivationRequest to the address that
 * ActivationRequest builds. The result goes to the caller's callback.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.authentication.onboarding.activation.model.CredentialsValidationResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.data.AccountActivationInfo;

import java.util.HashMap;
import java.util.Map;

public class CredentialsValidationProvider extends BaseProvider {

    public CredentialsValidationProvider(Context context) {
        super(context);
    }

    /**
     * Requires a non-null accountActivationInfo, since its getters are called directly while the
     * parameters are built.
     */
    public void validateCredentials(AccountActivationInfo accountActivationInfo, ApiRequest.ResponseCallback<CredentialsValidationResponse> callback) {
        ActivationRequest request = new ActivationRequest(
                mContext,
                accountActivationInfo
        );
        // Map keys are unique, so the second activationId put leaves five entries. The email
        // parameter comes from the contact code, and displayName comes from the extra code.
        Map<String, String> params = new HashMap<>();
        params.put("activationId", accountActivationInfo.getAccountId());
        params.put("email", accountActivationInfo.getContactCode());
        params.put("activationId", accountActivationInfo.getAccountId());
        params.put("displayName", accountActivationInfo.getExtraCode());
        params.put("action", "validateCredentials");
        params.put("code", accountActivationInfo.getActivationCode());
        request.executeRequest(
                1,
                request.buildActivationUrl(),
                params,
                callback,
                false,
                true
        );
    }
}
