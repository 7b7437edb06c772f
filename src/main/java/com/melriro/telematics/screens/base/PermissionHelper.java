/*
 * Works out which of a screen's declared permissions are not yet granted and requests them through
 * EasyPermissions. It turns the results into two callbacks: one for all granted and one for a list
 * of denied permissions. requestPermissions builds a request only for the missing permissions and
 * calls onAllPermissionsGranted at once when none are missing. The host must forward
 * onRequestPermissionsResult and onActivityResult to the handle methods. Permanently denied
 * permissions open the app settings dialog, and they are checked again when that screen returns.
 */
package com.melriro.telematics.screens.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.core.res.StringRes;
import com.melriro.telematics.screens.Permission;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionHelper {

    // request code derived from the class hash, limited to 16 bits
    private static final int REQUEST_CODE = (PermissionHelper.class.hashCode() & 0x0000FFFF);

    /**
     * Null or empty means nothing to request.
     */
    protected EnumSet<Permission> permissions;
    private final PermissionCallback callback;

    PermissionHelper(EnumSet<Permission> permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }

    /**
     * Returns null for an empty list, which dispatchRequest takes to mean that every permission is
     * granted.
     */
    private PermissionRequest.Builder createActivityRequest(
            Activity activity, List<Permission> permissions) {
        PermissionRequest.Builder request = null;
        if (permissions.size() > 0) {
            request = new PermissionRequest.Builder(activity, REQUEST_CODE,
                    Permission.toPermissionArray(permissions));
            // A rationale, formatted with the app name, is set only when location is among the
            // missing permissions.
            if (permissions.contains(Permission.LOCATION)) {
                request.setRationale(
                        activity.getString(StringRes.imspermission_request_location,
                                activity.getString(StringRes.app_name)));
            }
        }
        return request;
    }

    private PermissionRequest.Builder createFragmentRequest(
            Fragment fragment, List<Permission> permissions) {
        PermissionRequest.Builder request = null;
        if (permissions.size() > 0) {
            request = new PermissionRequest.Builder(fragment, REQUEST_CODE,
                    Permission.toPermissionArray(permissions));
            if (permissions.contains(Permission.LOCATION)) {
                request.setRationale(
                        fragment.getString(StringRes.imspermission_request_location,
                                fragment.getString(StringRes.app_name)));
            }
        }
        return request;
    }

    private void dispatchRequest(PermissionRequest.Builder request) {
        if (request != null) {
            EasyPermissions.requestPermissions(request.build());
        } else {
            callback.onAllPermissionsGranted();
        }
    }

    List<Permission> getMissingPermissions(Context context) {
        List<Permission> missing = new ArrayList<>();
        if (permissions != null && permissions.size() > 0) {
            for (Permission permission : permissions) {
                // Entries with no permission string need no runtime grant, so they are never
                // reported as missing.
                if (permission.permission != null) {
                    if (!isGranted(context, permission)) {
                        missing.add(permission);
                    }
                }
            }
        }

        return missing;
    }

    boolean hasAllPermissions(Context context) {
        return getMissingPermissions(context).size() == 0;
    }

    boolean isGranted(Context context, Permission permission) {
        return (permission.permission == null) || isPermissionGranted(context, permission.permission);
    }

    boolean isPermissionGranted(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    void handleActivityResult(Context context, int requestCode, int resultCode,
                              Intent data) {
        switch (requestCode) {
            // Only a return from the app settings screen is handled; other request codes are
            // ignored.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                List<Permission> perms = getMissingPermissions(context);
                // If everything is granted after returning from settings, no callback fires here.
                if (perms.size() > 0) {
                    callback.onPermissionsDenied(perms);
                }
                break;
        }
    }

    void handlePermissionsResult(Activity activity, int requestCode,
                                 String[] permissions, int[] grantResults) {
        // Results from requests not issued by this helper are ignored.
        if (requestCode == REQUEST_CODE) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new EasyPermissions.PermissionCallbacks() {

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                       int[] grantResults) {

                }

                @Override
                public void onPermissionsGranted(int requestCode, List<String> perms) {
                    // Re-checks the whole declared set, because perms may cover only part of it;
                    // the callback fires only when nothing is missing.
                    if (hasAllPermissions(activity)) {
                        callback.onAllPermissionsGranted();
                    }
                }

                @Override
                public void onPermissionsDenied(int requestCode, List<String> perms) {
                    // A permanent denial opens the settings dialog, whose result comes back
                    // through handleActivityResult; otherwise the denied strings are mapped back
                    // to Permission values.
                    if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                        new AppSettingsDialog.Builder(activity).build()
                                .show();
                    } else {
                        callback.onPermissionsDenied(Permission.fromPermissionList(perms));
                    }
                }
            });
        }
    }

    void checkActivityPermissions(Activity activity) {
        requestPermissions(activity);
    }

    void checkFragmentPermissions(Fragment fragment) {
        requestPermissions(fragment);
    }

    public void requestPermissions(Activity activity) {
        dispatchRequest(
                createActivityRequest(activity, getMissingPermissions(activity)));
    }

    public void requestPermissions(Fragment fragment) {
        // A detached fragment triggers neither a request nor any callback.
        if (fragment.getContext() != null) {
            dispatchRequest(
                    createFragmentRequest(fragment, getMissingPermissions(fragment.getContext())));
        }
    }

    public interface PermissionCallback {

        void onAllPermissionsGranted();

        void onPermissionsDenied(List<Permission> permissions);
    }
}
