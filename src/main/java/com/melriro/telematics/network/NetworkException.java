/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.melriro.telematics.network;

public class NetworkException extends Exception {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
