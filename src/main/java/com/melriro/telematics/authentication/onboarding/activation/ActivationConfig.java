/*
 * Immutable value holding three flags that decide which optional credential inputs the onboarding
 * form shows and requires. OnboardingCredentialsPresenter reads them when the screen resumes and
 * again when it validates input. equals, hashCode and toString all cover the same three flags.
 */
package com.melriro.telematics.authentication.onboarding.activation;

public final class ActivationConfig {

    private final boolean displayNameRequired;

    /**
     * Backs isActivationIdRequired, whose name drops the OnCredentials suffix.
     */
    private final boolean activationIdRequiredOnCredentials;

    private final boolean acceptanceRequired;

    public ActivationConfig(boolean isDisplayNameRequired,
                            boolean isActivationIdRequiredOnCredentials,
                            boolean isAcceptanceRequired) {
        this.displayNameRequired = isDisplayNameRequired;
        this.activationIdRequiredOnCredentials = isActivationIdRequiredOnCredentials;
        this.acceptanceRequired = isAcceptanceRequired;
    }

    public final boolean isAcceptanceRequired() {
        return acceptanceRequired;
    }

    public final boolean isActivationIdRequired() {
        return activationIdRequiredOnCredentials;
    }

    public final boolean isDisplayNameRequired() {
        return displayNameRequired;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance gives true at once. Otherwise only another ActivationConfig with all
        // three flags equal matches, and null or any other type gives false.
        if (this != o) {
            if (o instanceof ActivationConfig) {
                ActivationConfig another = (ActivationConfig) o;
                if (this.displayNameRequired == another.displayNameRequired
                        && this.activationIdRequiredOnCredentials == another.activationIdRequiredOnCredentials
                        && this.acceptanceRequired == another.acceptanceRequired) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each flag counts as 1 or 0 in a base-31 fold, so all true gives (1*31+1)*31+1 = 993 and
        // all false gives 0, which stays consistent with equals.
        int result = (displayNameRequired ? 1 : 0);
        result = result * 31 + (activationIdRequiredOnCredentials ? 1 : 0);
        result = result * 31 + (acceptanceRequired ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Config(isDisplayNameRequired="
                + displayNameRequired + ", isActivationIdRequiredOnCredentials=" + activationIdRequiredOnCredentials
                + ", isAcceptanceRequired=" + acceptanceRequired + ")";
    }
}
