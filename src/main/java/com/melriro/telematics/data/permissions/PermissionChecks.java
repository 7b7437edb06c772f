/*
 * Decides whether the device is ready for the app: location services on, full location access,
 * battery optimization ignored, activity recognition on Android 10 and above, and Bluetooth on
 * when the setup needs a vehicle identifier. The static facade forwards to one shared
 * PermissionHelper, whose private constructor keeps it the only instance. requestPermissions is
 * the path for fixing activity recognition: it uses request code 103 on Android 10 and above, or
 * opens the app's settings page on older versions.
 */
package com.melriro.telematics.data.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norsatia.mobile.devices.bluetooth.WedgeConnector;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;

import app.device.DeviceUtils;
import app.geocoding.LocationHelper;

public final class PermissionChecks {

    private final static PermissionHelper instance = new PermissionHelper();

    /**
     * Passed to ActivityCompat.requestPermissions so the result callback can tell this request
     * apart from others.
     */
    private static final int requestCode = 103;

    public static final int getRequestCode() {
        return requestCode;
    }

    public static final boolean hasRequiredPermissions(Context context) {
        return instance.arePermissionsGranted(context);
    }

    public static final class PermissionHelper {
        private PermissionHelper() {
        }

        public final int getRequestCode() {
            return PermissionChecks.requestCode;
        }

        public final boolean arePermissionsGranted(Context applicationContext) {

            // Every status is read up front, so each helper runs on every call even when an
            // earlier check has already failed.
            boolean gpsEnabled = LocationHelper.isGpsEnabled(applicationContext);

            boolean locationAccess = LocationHelper.hasFullLocationAccess(applicationContext);

            boolean locationBTStatus = WedgeConnector.isBluetoothEnabled();

            // Below Android 10 this permission is not a runtime grant, so it is treated as
            // granted.
            boolean isActivityGranted = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) || (androidx.core.content.ContextCompat.checkSelfPermission(applicationContext, "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED);

            boolean isIgnoringBatteryOptimizations = DeviceUtils.isIgnoringBatteryOptimizations(applicationContext);

            boolean hasRequiredPermissions = true;

            if (isAndroid10OrLater()) {
                hasRequiredPermissions &= isActivityGranted;
            }

            // The bluetooth status only counts for setups that depend on it
            if (shouldRequireRecognition(applicationContext)) {
                hasRequiredPermissions &= locationBTStatus;
            }

            // Example: on Android 9 with GPS on, full location access, optimizations ignored and
            // no vehicle identifier required, the result is true whatever the Bluetooth state.
            hasRequiredPermissions &= (gpsEnabled && locationAccess && isIgnoringBatteryOptimizations);

            return hasRequiredPermissions;
        }

        public final void requestPermissions(Activity activity) {
            int sdkVersion = Build.VERSION.SDK_INT;

            if (sdkVersion >= Build.VERSION_CODES.Q) {
                // For Android 10 and above, request the activity recognition permission
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, getRequestCode());
            } else {
                // Before Android 10 there is no runtime prompt to show, so the user is sent to
                // this app's system settings page instead.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }

        public final boolean isAndroid10OrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }

        public final boolean shouldRequireRecognition(Context applicationContext) {
            UserProfile userProfile = SessionManager.getInstance().getUserProfile(applicationContext);
            AppConfig alternateConfig = AppConfig.getInstance(applicationContext);
            // A null profile falls back to the config flag alone.
            return alternateConfig.isVehicleIdentifierRequired()
                    || (userProfile != null &&
                    userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER);
        }
    }

}
