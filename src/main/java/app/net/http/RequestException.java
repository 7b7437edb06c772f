/*
 * A checked exception that carries an ErrorType category and, for INVALID_STATUS_CODE, the HTTP
 * status code.
 */
package app.net.http;

public final class RequestException extends Exception {
    private ErrorType type;
    /**
     * Stays 0 when the single-argument constructor is used.
     */
    private int code;

    public enum ErrorType {
        TIMED_OUT,
        MALFORMED_REQUEST,
        INVALID_RESPONSE_DATA,
        INVALID_TOKEN,
        INVALID_STATUS_CODE,
        SERVER_NOT_FOUND,
        UNKNOWN
    }

    public RequestException(ErrorType type) {
        this.type = type;
    }

    public RequestException(ErrorType type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public ErrorType getType() {
        return type;
    }
}
