package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the array resource of the same name in R.
 */
public final class ArrayResources {
    public static final int badge_configuration_offline = R.array.badge_configuration_offline;

    private ArrayResources() {
    }
}
