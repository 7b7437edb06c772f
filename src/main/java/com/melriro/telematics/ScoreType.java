package com.melriro.telematics;

/**
 * The kinds of driving score a trip or a day carries.
 */
public enum ScoreType {
    PSL,
    SPEED,
    ACCELERATION,
    BRAKING,
    CORNERING,
    PAYD,
    DISTRACTED
}
