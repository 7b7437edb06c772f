package com.melriro.telematics.map;

/**
 * Which driving events a trip map shows. Stored by ordinal, so the order must not change.
 */
public enum EventFilter {
    ALL,
    BRAKING,
    ACCELERATION,
    SPEED,
    CORNERING
}
