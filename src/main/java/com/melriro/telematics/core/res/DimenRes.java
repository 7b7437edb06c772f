package com.melriro.telematics.core.res;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the dimension resource of the same name in R.
 */
public final class DimenRes {
    public static final int map_marker_padding = R.dimen.map_marker_padding;
    public static final int map_padding = R.dimen.map_padding;

    private DimenRes() {
    }
}
