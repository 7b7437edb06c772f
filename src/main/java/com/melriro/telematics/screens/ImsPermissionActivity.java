package com.melriro.telematics.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.R;

import app.permission.PermissionManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * An activity that needs a set of permissions. On resume it asks for the missing ones; when all are
 * granted it goes on to ensureLocationSettings. Denials are reported to onPermissionsDenied and
 * are not asked again (the app settings are the way back); a permanent denial offers
 * the app settings instead.
 */
public class ImsPermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    // Request code kept within 16 bits, as the framework requires.
    private static final int PERMISSION_REQUEST = 0x5045;

    protected final EnumSet<Permission> permissions;
    private boolean requesting;
    private boolean denied;

    public ImsPermissionActivity() {
        this(null);
    }

    public ImsPermissionActivity(EnumSet<Permission> permissions) {
        this.permissions = permissions;
    }

    /**
     * A permission with no Android permission behind it counts as granted.
     */
    public boolean hasPermission(Permission permission) {
        return PermissionManager.getInstance().hasPermission(this, permission);
    }

    protected List<Permission> getMissingPermissions() {
        List<Permission> missing = new ArrayList<>();
        if (permissions != null) {
            for (Permission permission : permissions) {
                if (!hasPermission(permission)) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions();
    }

    private void checkPermissions() {
        List<Permission> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            ensureLocationSettings();
        } else if (!requesting && !denied) {
            requesting = true;
            PermissionRequest.Builder request = new PermissionRequest.Builder(this, PERMISSION_REQUEST,
                    Permission.toPermissionArray(missing));
            if (missing.contains(Permission.LOCATION) || missing.contains(Permission.ROUGH_LOCATION)) {
                request.setRationale(getString(R.string.imspermission_request_location, getString(R.string.app_name)));
            }
            EasyPermissions.requestPermissions(request.build());
        }
    }

    /**
     * Runs once all permissions are granted. Location screens check the location settings here.
     */
    protected void ensureLocationSettings() {
    }

    /**
     * Told which permissions the user refused.
     */
    protected void onPermissionsDenied(List<Permission> denied) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            requesting = false;
            EasyPermissions.onRequestPermissionsResult(requestCode, perms, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The whole set is checked again, so a partial grant does not count as success.
        if (getMissingPermissions().isEmpty()) {
            ensureLocationSettings();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        denied = true;
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            onPermissionsDenied(Permission.fromPermissionList(perms));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings: whatever is still missing counts as denied.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            List<Permission> missing = getMissingPermissions();
            denied = !missing.isEmpty();
            if (denied) {
                onPermissionsDenied(missing);
            }
        }
    }
}
