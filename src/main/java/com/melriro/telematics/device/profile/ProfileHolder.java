package com.melriro.telematics.device.profile;

/**
 * Holder of the session's profile data, kept by SessionManager for the lifetime of the session.
 */
public class ProfileHolder {

    public ProfileHolder() {
    }
}
