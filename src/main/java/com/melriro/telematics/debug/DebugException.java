package com.melriro.telematics.debug;

/**
 * An exception raised on purpose, to test crash reporting.
 */
public class DebugException extends RuntimeException {

    public DebugException(String message) {
        super(message);
    }
}
