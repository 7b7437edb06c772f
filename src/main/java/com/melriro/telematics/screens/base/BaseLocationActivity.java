/*
 * An activity base that starts locating once the permission check reports everything granted. It
 * reports location as unavailable when a location permission is denied or a settings resolution is
 * cancelled, and it stops updates on pause. The BasePermissionActivity callbacks and activity
 * results are relayed to a LocationHelper, which reports back to this activity as its
 * LocationStateListener.
 */
package com.melriro.telematics.screens.base;

import android.content.Intent;
import android.os.Bundle;

import com.melriro.telematics.screens.Permission;

import app.geocoding.LocationAccuracy;

import java.util.List;

public abstract class BaseLocationActivity extends BasePermissionActivity
        implements LocationHelper.LocationStateListener {

    private LocationHelper locationHelper;

    /**
     * How to locate; subclasses may set it before onCreate runs.
     */
    protected LocationAccuracy locationAccuracy = LocationAccuracy.FINE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is created before super.onCreate and reads locationAccuracy only once. A
        // change to the field after this point has no effect.
        locationHelper = new LocationHelper(locationAccuracy, this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes no fragment, so a settings resolution is started from this activity and its result
     * returns through onActivityResult below.
     */
    @Override
    public void onAllPermissionsGranted() {
        super.onAllPermissionsGranted();

        // we can safely locate
        locationHelper.checkSettingsAndLocate(this, this, null);
    }

    @Override
    public void onPermissionsDenied(final List<Permission> permissions) {
        super.onPermissionsDenied(permissions);
        locationHelper.onPermissionsResult(permissions);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        locationHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        locationHelper.stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onLocationUnavailable() {
    }
}
