package com.melriro.telematics.authentication.onboarding;

import com.melriro.telematics.utils.ServiceException;

/**
 * Told when an account activation starts and ends (error null on success).
 */
public interface OnboardingHandler {

    /**
     * What OnBoardActivity is opened for (passed as the ordinal).
     */
    enum Mode {
        SIGN_IN,
        COMPLETE_ACCOUNT_ACTIVATION
    }

    void onActivationStarted();

    void onActivationFinished(ServiceException error);
}
