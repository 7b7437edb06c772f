package com.melriro.telematics.uploadservice;

import android.content.Context;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.utility.android.PreferenceUtils;

/**
 * Upload state of this device: the account its uploads are sent for, and whether the backend
 * accepts this device as an uploading device.
 */
public final class DevicePreferences
{
    static final String KEY_UPLOADING_DEVICE = "key:uploading_device";

    private DevicePreferences() {}

    /**
     * The signed-in user's id; uploads send it as their userID. Null when nobody is signed in.
     */
    public static String getAccountId(Context context)
    {
        return SessionManager.getUserId(context);
    }

    /**
     * False until setUploadingDevice(true), that is until the activation for data collection was
     * sent.
     */
    public static boolean isUploadingDevice(Context context)
    {
        return PreferenceUtils.getBoolean(context, KEY_UPLOADING_DEVICE, false);
    }

    public static void setUploadingDevice(Context context, boolean uploadingDevice)
    {
        PreferenceUtils.putBoolean(context, KEY_UPLOADING_DEVICE, uploadingDevice);
    }
}
