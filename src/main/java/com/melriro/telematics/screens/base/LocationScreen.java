/*
 * A fragment base that adds location lookup to PermissionFragment. The constructor adds the
 * permission its accuracy needs, and locating starts once all permissions are granted. Denied
 * location permissions, settings results and pause are forwarded to a LocationHelper, which
 * reports back through this fragment's LocationStateListener methods. requestLocation and
 * requestLocationWithListener start an extra FINE lookup on demand.
 */
package com.melriro.telematics.screens.base;

import android.content.Intent;

import app.geocoding.LocationAccuracy;
import app.geocoding.LocationListener2;

import com.melriro.telematics.screens.Permission;

import java.util.EnumSet;
import java.util.List;

public abstract class LocationScreen extends PermissionFragment implements LocationHelper.LocationStateListener {

    private static final String LOG_TAG = LocationScreen.class.getSimpleName();

    private final LocationHelper locationHelper;

    public LocationScreen(LocationAccuracy accuracy, EnumSet<Permission> permissions) {
        // The accuracy's permission is merged into the given set before PermissionFragment
        // receives it, so subclasses need not list it. A null set becomes a set holding only that
        // permission.
        super(LocationHelper.permissionsFor(accuracy, permissions));
        locationHelper = new LocationHelper(accuracy, this);

    }

    protected void requestLocation() {
        // Does nothing while the fragment is detached, because the helper needs a Context.
        if (getContext() != null) {
            locationHelper.locate(getContext());
        }
    }

    protected void requestLocationWithListener(final LocationListener2 listener) {
        if (getContext() != null) {
            locationHelper.locateWithListener(getContext(), listener);
        }
    }

    @Override
    public void onAllPermissionsGranted() {
        super.onAllPermissionsGranted();

        // we can safely locate
        if (getContext() != null) {
            // Any settings resolution dialog is started from this fragment, so its result comes
            // back to onActivityResult here. With no activity, a resolution-required result
            // reports nothing.
            locationHelper.checkSettingsAndLocate(getContext(), getActivity(), this);
        }
    }

    @Override
    public void onPermissionsDenied(final List<Permission> permissions) {
        super.onPermissionsDenied(permissions);
        locationHelper.onPermissionsResult(permissions);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The helper ignores request codes other than its own, so other results pass through
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (getContext() != null) {
            locationHelper.handleActivityResult(getContext(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Stops continuous updates before the fragment pauses.
        locationHelper.stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onLocationUnavailable() {
    }
}
