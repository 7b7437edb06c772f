/*
 * Holds a speed in kilometres per hour with its UTC timestamp, exposed through getters only.
 */
package com.melriro.telematics.data;

public class SpeedDetails {
    private double kilometersPerHour;
    private long utcTimestamp;

    public double getKilometersPerHour() {
        return kilometersPerHour;
    }

    public long getUtcTimestamp() {
        return utcTimestamp;
    }
}
