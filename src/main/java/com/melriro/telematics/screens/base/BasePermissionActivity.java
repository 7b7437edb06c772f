/*
 * An activity base that checks its permission set on every resume through PermissionHelper. The
 * outcome arrives through the PermissionCallback methods, which are empty here so subclasses can
 * override them. Permission-request results and activity results go to the helper after the
 * framework has handled them.
 */
package com.melriro.telematics.screens.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.screens.Permission;

import java.util.EnumSet;
import java.util.List;

public abstract class BasePermissionActivity extends AppCompatActivity implements
        PermissionHelper.PermissionCallback {

    private final PermissionHelper permissionHelper;

    public BasePermissionActivity() {
        // Passes null as the permission set.
        this(null);
    }

    public BasePermissionActivity(EnumSet<Permission> accessPerms) {
        permissionHelper = new PermissionHelper(accessPerms, this);
    }

    @Override
    public void onAllPermissionsGranted() {
    }

    @Override
    public void onPermissionsDenied(final List<Permission> permissions) {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        permissionHelper.handlePermissionsResult(this, requestCode, permissions, results);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so permissions are checked again whenever the activity returns to
        // the foreground.
        permissionHelper.checkActivityPermissions(this);
    }
}
