/*
 * Wraps a single activation request as an ActivationStep. The constructor builds the request once,
 * with its action set to 1, and keeps the activation info. Each execute call then sends that
 * request using the info's reference and the info itself, and any ServiceException goes to the
 * caller.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.utils.ServiceException;

public class AccountActivationStep implements ActivationStep {

    private ActivationRequest request;

    private AccountActivationInfo activationInfo;

    public AccountActivationStep(Context context, AccountActivationInfo activationInfo) {
        ActivationRequest.Builder builder = new ActivationRequest.Builder();
        builder.setAction(1);
        request = builder.build(context);
        this.activationInfo = activationInfo;
    }

    @Override
    public void execute(Context context) throws ServiceException {
        request.activate(context, activationInfo.getReference(), activationInfo);
    }
}
