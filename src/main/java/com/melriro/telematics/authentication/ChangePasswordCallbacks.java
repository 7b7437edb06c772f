package com.melriro.telematics.authentication;

/**
 * The host of a ChangePasswordTaskFragment. Results: 0 changed, 100 no network, 101 failed, 1000
 * password required; other values are ServiceException.ErrorType ordinals.
 */
public interface ChangePasswordCallbacks {
    void onPasswordChangeResult(int result);

    void onPasswordChangeStarted();

    void onPasswordChangeError(int error);
}
