/*
 * One activation action, run by ActivationTask; failures are reported by throwing
 * ServiceException.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.utils.ServiceException;

public interface ActivationStep {
    void execute(Context context) throws ServiceException;
}
