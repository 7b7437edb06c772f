package com.melriro.telematics.authentication.onboarding.activation.model;

/**
 * The server's verdict on an activation code: -1 rejected, 0 a new user registers with it, any
 * other value an existing account is activated with it.
 */
public class ActivationStatus {
    public static final int REJECTED = -1;
    public static final int REGISTRATION = 0;

    public int code = REJECTED;

    public ActivationStatus() {
    }

    public ActivationStatus(int code) {
        this.code = code;
    }
}
