package com.melriro.telematics.rsa.region;

import android.content.Context;

import com.melriro.utility.android.PreferenceUtils;

/**
 * Stored switch that makes roadside assistance treat the device as inside the service region,
 * whatever its network country (for testing the service from abroad).
 */
public class RegionChecker {
    private static final String KEY_REGION_OVERRIDDEN = "rsa_region_overridden";

    private RegionChecker() {
    }

    public static boolean isRegionOverridden(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_REGION_OVERRIDDEN, false);
    }

    public static void setRegionOverridden(Context context, boolean overridden) {
        PreferenceUtils.putBoolean(context, KEY_REGION_OVERRIDDEN, overridden);
    }
}
