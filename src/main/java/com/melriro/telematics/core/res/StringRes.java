package com.melriro.telematics.core.res;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the string resource of the same name in R.
 */
public final class StringRes {
    public static final int app_name = R.string.app_name;
    public static final int imspermission_request_location = R.string.imspermission_request_location;

    private StringRes() {
    }
}
