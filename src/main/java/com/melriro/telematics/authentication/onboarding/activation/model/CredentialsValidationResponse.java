/*
 * Parses a credentials-check reply once, in the constructor, into three final fields.
 */
package com.melriro.telematics.authentication.onboarding.activation.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a credentials check: {"valid": true|false, "errorCode", "errorMessage"}.
 */
public class CredentialsValidationResponse {
    private final boolean valid;
    private final String errorCode;
    private final String errorMessage;

    public CredentialsValidationResponse(String body) {
        boolean isValid = false;
        String code = null;
        String message = null;
        if (body != null && !body.isEmpty()) {
            try {
                JSONObject json = new JSONObject(body);
                code = json.optString("errorCode", null);
                message = json.optString("errorMessage", null);
                // Without an explicit "valid", the reply counts as valid only when it has no
                // errorCode: {"errorCode":"E1"} gives false, while {} gives true.
                isValid = json.optBoolean("valid", code == null);
            } catch (JSONException e) {
                // A body that is not JSON becomes the error message and stays invalid; a null or
                // empty body leaves the code and message null and the result invalid.
                message = body;
            }
        }
        valid = isValid;
        errorCode = code;
        errorMessage = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
