package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the raw file resource of the same name in R.
 */
public final class RawIds {
    public static final int eula = R.raw.eula;

    private RawIds() {
    }
}
