package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the dimension resource of the same name in R.
 */
public final class DimenResources {
    public static final int map_padding = R.dimen.map_padding;

    private DimenResources() {
    }
}
