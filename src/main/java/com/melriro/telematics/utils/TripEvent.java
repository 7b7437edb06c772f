package com.melriro.telematics.utils;

/**
 * What happened to a trip recording, as told to the screens and notifications.
 */
public final class TripEvent {

    public enum Kind {
        RECORDING_STARTED,
        RECORDING_COMPLETED,
        RECORDING_FAILED
    }

    private TripEvent() {
    }
}
