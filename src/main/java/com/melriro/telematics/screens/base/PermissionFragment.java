/*
 * Base fragment that requests its declared permissions each time it resumes. It reports the
 * outcome through two callbacks, which do nothing unless overridden. Permission results and
 * settings-screen results are passed to the helper together with the host activity.
 */
package com.melriro.telematics.screens.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.screens.Permission;

import java.util.EnumSet;
import java.util.List;

public abstract class PermissionFragment extends Fragment
        implements PermissionHelper.PermissionCallback {

    private static final String LOG_TAG = PermissionFragment.class.getSimpleName();

    private final PermissionHelper permissionHelper;

    public PermissionFragment() {
        // Passing a null set means the helper finds nothing missing, so onAllPermissionsGranted
        // runs on every resume.
        this(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dropped while getActivity() returns null.
        if (this.getActivity() != null) {
            permissionHelper.handleActivityResult(this.getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.getActivity() != null) {
            permissionHelper
                    .handlePermissionsResult(this.getActivity(), requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume re-evaluates permissions after the user returns from the
        // settings screen or a system dialog.
        permissionHelper.checkFragmentPermissions(this);
    }

    public PermissionFragment(EnumSet<Permission> permissions) {
        permissionHelper = new PermissionHelper(permissions, this);
    }

    @Override
    public void onAllPermissionsGranted() {

    }

    @Override
    public void onPermissionsDenied(List<Permission> permissions) {

    }
}
