package com.melriro.telematics.data.device;

import android.content.Context;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.utility.android.PreferenceUtils;

/**
 * What this phone knows about its role for the account: the account id and whether it is the
 * device that uploads the trips.
 */
public final class DevicePreferences {
    static final String KEY_UPLOADING_DEVICE = "device is uploading device";
    static final String KEY_ACCOUNT_ID = "device account id";

    private DevicePreferences() {
    }

    /**
     * The account of the signed-in user (from the profile, else the last one kept), or "".
     */
    public static String getAccountId(Context context) {
        UserProfile profile = SessionManager.getInstance().getUserProfile(context);
        if (profile != null && profile.getAccountId() != null) {
            PreferenceUtils.putString(context, KEY_ACCOUNT_ID, profile.getAccountId());
            return profile.getAccountId();
        }
        return PreferenceUtils.getString(context, KEY_ACCOUNT_ID, "");
    }

    public static boolean isUploadingDevice(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_UPLOADING_DEVICE, false);
    }

    public static void setUploadingDevice(Context context, boolean uploading) {
        PreferenceUtils.putBoolean(context, KEY_UPLOADING_DEVICE, uploading);
    }
}
