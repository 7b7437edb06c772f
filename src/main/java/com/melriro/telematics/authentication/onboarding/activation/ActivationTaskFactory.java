/*
 * Chooses which ActivationStep an ActivationTask will run, based on the status already stored on
 * the activation info.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.authentication.onboarding.OnboardingHandler;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.UserRegistrationRequest;

public class ActivationTaskFactory {

    public ActivationTask createTask(AccountActivationInfo accountInfo, Context context, OnboardingHandler callback) {
        // Status code 0 selects a user registration request as the step. A null info, or any other
        // code, falls through to AccountActivationStep, which receives the same info.
        if (accountInfo != null && accountInfo.getStatus().code == 0) {
            UserRegistrationRequest.Builder builder = new UserRegistrationRequest.Builder();
            builder.setAccountInfo(accountInfo);
            UserRegistrationRequest request = builder.build(context);
            return new ActivationTask(request, context, callback);
        } else {
            AccountActivationStep step =
                    new AccountActivationStep(context, accountInfo);
            return new ActivationTask(step, context, callback);
        }
    }
}
