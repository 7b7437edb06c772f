package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the plurals resource of the same name in R.
 */
public final class PluralsResources {
    public static final int hrs = R.plurals.hrs;
    public static final int mins = R.plurals.mins;
    public static final int secs = R.plurals.secs;

    private PluralsResources() {
    }
}
