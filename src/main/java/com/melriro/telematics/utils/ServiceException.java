package com.melriro.telematics.utils;

import android.content.Context;

import com.melriro.telematics.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed backend call. The type says what went wrong; for an error answered by the server the
 * message is the server's "errorMessage" and the type comes from its "errorCode" when that names
 * one of the types.
 */
public class ServiceException extends Exception {

    /**
     * Ordinals are used as status codes by some screens (NA must stay first).
     */
    public enum ErrorType {
        NA,
        OTHER,
        RESOURCE_NOT_FOUND,
        SOCKET_TIME_OUT_EXCEPTION,
        LOGIN_AUTH_FAIL,
        NO_INTERNET_CONNECTION,
        SERVICE_TICKET_EXPIRED,
        EULA_NOT_ACCEPTED
    }

    private final ErrorType errorType;
    private String errorCode;
    private int statusCode;

    public ServiceException(ErrorType errorType) {
        super(errorType.name());
        this.errorType = errorType;
    }

    /**
     * The message is the localized text for the type.
     */
    public ServiceException(ErrorType errorType, Context context) {
        super(messageFor(errorType, context));
        this.errorType = errorType;
    }

    public ServiceException(ErrorType errorType, Throwable cause) {
        super(errorType.name(), cause);
        this.errorType = errorType;
    }

    /**
     * Built from the body of an error response: {"errorCode": "...", "errorMessage": "..."}.
     */
    public ServiceException(String responseBody) {
        this(responseBody, 0);
    }

    public ServiceException(String responseBody, int statusCode) {
        super(parseField(responseBody, "errorMessage", responseBody));
        this.statusCode = statusCode;
        this.errorCode = parseField(responseBody, "errorCode", null);
        this.errorType = typeFor(errorCode, statusCode);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * The server's errorCode, or null.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The HTTP status of the failed response, or 0 when none is known.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The string resource that explains an error type to the user, or 0 for NA.
     */
    public static int getMessageResId(ErrorType errorType) {
        if (errorType == null) {
            return 0;
        }
        switch (errorType) {
            case NA:
                return 0;
            case NO_INTERNET_CONNECTION:
                return StringResources.no_internet_connection;
            case SOCKET_TIME_OUT_EXCEPTION:
                return StringResources.error_network;
            case LOGIN_AUTH_FAIL:
            case SERVICE_TICKET_EXPIRED:
                return StringResources.error_login_auth_fail;
            default:
                return StringResources.error_occurred;
        }
    }

    /**
     * Maps a server errorCode (an ErrorType name) and an HTTP status to a type.
     */
    public static ErrorType typeFor(String errorCode, int statusCode) {
        if (errorCode != null) {
            for (ErrorType type : ErrorType.values()) {
                if (type.name().equalsIgnoreCase(errorCode)) {
                    return type;
                }
            }
        }
        switch (statusCode) {
            case 401:
                return ErrorType.LOGIN_AUTH_FAIL;
            case 404:
                return ErrorType.RESOURCE_NOT_FOUND;
            case 408:
            case 504:
                return ErrorType.SOCKET_TIME_OUT_EXCEPTION;
            default:
                return ErrorType.OTHER;
        }
    }

    private static String messageFor(ErrorType errorType, Context context) {
        int resId = getMessageResId(errorType);
        if (context != null && resId > 0) {
            try {
                return context.getString(resId);
            } catch (RuntimeException ignored) {
                // no such resource: fall back to the type name
            }
        }
        return errorType.name();
    }

    private static String parseField(String body, String key, String fallback) {
        if (body == null || body.isEmpty()) {
            return fallback;
        }
        try {
            JSONObject json = new JSONObject(body);
            return json.has(key) && !json.isNull(key) ? json.getString(key) : fallback;
        } catch (JSONException e) {
            return fallback;
        }
    }
}
