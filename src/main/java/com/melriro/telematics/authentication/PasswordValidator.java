package com.melriro.telematics.authentication;

import android.content.Context;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.utils.PasswordPolicyHelper;
import com.melriro.utility.android.PreferenceUtils;

/**
 * The password rules of the account: the backend's regular expression (kept once fetched, see
 * {@link #refreshPolicy(Context)}), else at least 8 characters with a letter and a digit; a new
 * password must differ from the current one.
 */
public final class PasswordValidator {

    public static final String PREF_PASSWORD_REGEX = "password_validation_regex";
    public static final String PREF_PASSWORD_MESSAGE = "password_policy_message";
    static final String DEFAULT_REGEX = "^(?=.*[A-Za-z])(?=.*\\d).{8,}$";

    private PasswordValidator() {
    }

    /**
     * The broken rules as text (one per line), or an empty builder when the password is fine.
     */
    public static StringBuilder getPasswordErrors(Context context, String newPassword, String oldPassword) {
        StringBuilder errors = new StringBuilder();
        if (newPassword == null || newPassword.isEmpty()) {
            errors.append(context.getString(StringResources.error_password_required));
            return errors;
        }
        String regex = PreferenceUtils.getString(context, PREF_PASSWORD_REGEX, null);
        boolean valid;
        try {
            valid = PasswordPolicyHelper.matchesPattern(regex != null ? regex : DEFAULT_REGEX, newPassword);
        } catch (RuntimeException badPattern) {
            valid = PasswordPolicyHelper.matchesPattern(DEFAULT_REGEX, newPassword);
        }
        if (!valid) {
            String message = PreferenceUtils.getString(context, PREF_PASSWORD_MESSAGE, null);
            errors.append(message != null ? message : context.getString(StringResources.error_password_policy));
        }
        if (oldPassword != null && oldPassword.equals(newPassword)) {
            if (errors.length() > 0) {
                errors.append('\n');
            }
            errors.append(context.getString(StringResources.error_password_same_as_old));
        }
        return errors;
    }

    public static boolean passwordsMatch(String first, String second) {
        return ValidationUtils.fieldsMatch(first, second);
    }

    /**
     * Fetches the backend's password rule and its message and keeps them for the checks.
     */
    public static void refreshPolicy(final Context context) {
        final Context appContext = context.getApplicationContext();
        PasswordPolicyHelper.fetchPasswordRegex(appContext,
                regex -> PreferenceUtils.putString(appContext, PREF_PASSWORD_REGEX, regex));
        PasswordPolicyHelper.fetchPasswordPolicyMessage(appContext, new PasswordPolicyHelper.PasswordErrorCallback() {
            @Override
            public void onMessage(String message) {
                PreferenceUtils.putString(appContext, PREF_PASSWORD_MESSAGE, message);
            }

            @Override
            public void onError() {
            }
        });
    }
}
