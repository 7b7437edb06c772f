/*
 * Names the two measurement systems for lengths, metric and imperial.
 */
package com.melriro.telematics.preferences.request;

public enum LengthUnits {
    METRIC,
    IMPERIAL
}
