package com.melriro.telematics.authentication;

import android.util.Patterns;

/**
 * Checks for the sign-in and activation forms.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * Both present and equal.
     */
    public static boolean fieldsMatch(String first, String second) {
        return first != null && first.equals(second);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
