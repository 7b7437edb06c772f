package com.melriro.telematics.authentication;

import com.melriro.telematics.data.AccountActivationInfo;

/**
 * The host of the activation code form.
 */
public interface ActivationListener {
    void onSignInRequested();

    void onActivationCodeAccepted(AccountActivationInfo accountActivationInfo);
}
