/*
 * Presenter for the onboarding credentials form that observes the host lifecycle. On each resume
 * it shows the optional fields that ActivationConfig requires and disables submit.
 * isValidCredentials applies the same config to the entered values, and completeValidation resets
 * the view before telling the navigator to move on. The email check uses a supplied regular
 * expression when one is set and ValidationUtils otherwise.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melriro.telematics.authentication.ValidationUtils;

import java.util.regex.Pattern;

public class OnboardingCredentialsPresenter implements LifecycleObserver {

    private OnboardingCredentialsPresenter.CredentialsView view;

    private OnboardingCredentialsPresenter.CredentialsNavigator navigator;

    private ActivationConfig config;

    /**
     * Null selects ValidationUtils.isValidEmail; any other value is compiled as a regular
     * expression in matchesPattern.
     */
    public String pattern;

    public OnboardingCredentialsPresenter(ActivationConfig config, OnboardingCredentialsPresenter.CredentialsView view, OnboardingCredentialsPresenter.CredentialsNavigator navigator, String pattern) {
        this.config = config;
        this.view = view;
        this.navigator = navigator;
        this.pattern = pattern;
    }

    public boolean isValidCredentials(String activationId, String name, String code, String email, String emailConfirm, boolean termsAccepted) {
        // Each optional field is checked only when config is non-null and requires it, so a null
        // config skips all three checks.
        if (config != null && config.isActivationIdRequired()) {
            if (activationId == null || activationId.isEmpty()) {
                return false;
            }
        }
        if (config != null && config.isDisplayNameRequired()) {
            if (name == null || name.isEmpty()) {
                return false;
            }
        }
        if (config != null && config.isAcceptanceRequired()) {
            if (!termsAccepted) {
                return false;
            }
        }
        boolean emailsMatch =
                ValidationUtils.fieldsMatch(email, emailConfirm);
        // Because of short-circuiting, matchesPattern only runs on a non-null, non-empty email,
        // after the code is known to be non-empty and both email entries match.
        return (code != null && email != null && code.length() > 0
                && email.length() > 0 && emailsMatch && matchesPattern(email));
    }

    public boolean matchesPattern(String email) {
        if (pattern == null) {
            return ValidationUtils.isValidEmail(email);
        } else {
            // matches() needs the whole email to fit, so the pattern "a.*" accepts "abc" but not
            // "xabc". The pattern is compiled again on every call.
            return Pattern.compile(pattern).matcher(email).matches();
        }
    }

    public void completeValidation() {
        view.setSubmitEnabled(false);
        view.clearErrors();
        view.clearInputErrors();
        navigator.onValidationSucceeded();
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void initialize() {
        // config is read here without a null check, so this observer requires a non-null config.
        // Fields are only ever shown, never hidden, on later resumes.
        if (config.isAcceptanceRequired()) {
            view.showAcceptanceField();
        }
        if (config.isDisplayNameRequired()) {
            view.showDisplayNameField();
        }
        if (config.isActivationIdRequired()) {
            view.showActivationIdField();
        }
        view.setSubmitEnabled(false);
    }

    public interface CredentialsView {

        void showActivationIdField();

        void showAcceptanceField();

        void showDisplayNameField();

        void clearErrors();

        void clearInputErrors();

        void setSubmitEnabled(boolean value);
    }

    public interface CredentialsNavigator {

        void onValidationSucceeded();
    }


}
