package com.melriro.telematics.authentication.onboarding;

import android.os.Bundle;

/**
 * Moves through the onboarding steps.
 */
public interface OnboardingController {

    enum OnboardingStep {
        SIGN_IN,
        ACTIVATION_CODE,
        EULA,
        COMPLETE_ACCOUNT_ACTIVATION
    }

    void navigateTo(OnboardingStep step, Bundle args);

    /**
     * Leaves the onboarding; with logout the session is ended too.
     */
    void cancel(boolean logout);
}
