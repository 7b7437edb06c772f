/*
 * Adds location handling to the permission activity. The constructor turns the chosen accuracy
 * into the matching location permission. ensureLocationSettings checks the device location
 * settings before asking for a fix or for continuous updates. When the settings need a change, a
 * resolution is started and its result returns through onActivityResult, which either retries or
 * reports failure. Denied permissions, a cancelled resolution and blocked requests all call
 * onLocationUnavailable, a no-op that subclasses can override.
 */
package com.melriro.telematics.screens;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.device.DeviceUtils;
import app.geocoding.LocationAccuracy;
import app.geocoding.LocationHelper;
import app.geocoding.LocationListener2;
import app.text.log.Logger;

import java.util.EnumSet;
import java.util.List;

public abstract class ImsLocationActivity extends ImsPermissionActivity implements LocationListener2 {
    private static final String LOG_TAG = ImsLocationActivity.class.getSimpleName();
    // Request code derived from the class, kept within 16 bits
    private static final int TELEMATICS_LOCATION_REQUEST = (ImsLocationActivity.class.hashCode() & 65535);
    /**
     * Set when continuous updates start and cleared in onPause, so repeated requests while the
     * activity is resumed don't register the listener twice.
     */
    protected boolean isUpdatingLocation;
    protected LocationAccuracy locationMode;

    public ImsLocationActivity(LocationAccuracy locationAccuracy, EnumSet<Permission> enumSet) {
        super(permissionsFor(locationAccuracy, enumSet));
        this.locationMode = locationAccuracy;
    }

    /**
     * FINE and UPDATE need the precise permission and ROUGH needs the coarse one; any other
     * accuracy adds nothing.
     */
    private static EnumSet<Permission> permissionsFor(LocationAccuracy locationAccuracy, EnumSet<Permission> enumSet) {
        switch (locationAccuracy) {
            case FINE:
            case UPDATE:
                return addPermission(enumSet, Permission.LOCATION);
            case ROUGH:
                return addPermission(enumSet, Permission.ROUGH_LOCATION);
            default:
                return enumSet;
        }
    }

    /**
     * When a set is given, the permission is added to it in place, so the caller's EnumSet
     * changes. A null set yields a new one; for example, ROUGH with null gives just
     * ROUGH_LOCATION.
     */
    private static EnumSet<Permission> addPermission(EnumSet<Permission> enumSet, Permission permission) {
        if (enumSet == null) {
            return EnumSet.of(permission);
        }
        if (!enumSet.contains(permission)) {
            enumSet.add(permission);
        }
        return enumSet;
    }

    /**
     * The precise permission satisfies any accuracy, while the coarse one is accepted only for
     * ROUGH, so even NONE reports unavailable without a permission. Once the checks pass, UPDATE
     * starts continuous updates, NONE requests nothing and any other accuracy asks for a single
     * fix.
     */
    private void requestLocation(final LocationAccuracy locationAccuracy, final LocationListener2 locationListener2) {
        // Missing location permission for the accuracy, airplane mode or power-save mode all report
        // unavailable without requesting anything.
        if (!(hasPermission(Permission.LOCATION) || (locationAccuracy == LocationAccuracy.ROUGH && hasPermission(Permission.ROUGH_LOCATION))) || DeviceUtils.isAirplaneModeOn(this) || DeviceUtils.isPowerSaveMode(this)) {
            onLocationUnavailable();
        } else if (locationAccuracy == LocationAccuracy.UPDATE) {
            if (!this.isUpdatingLocation) {
                this.isUpdatingLocation = true;
                LocationHelper.getInstance().startDefaultUpdates(this, locationListener2);
            }
        } else if (locationAccuracy != LocationAccuracy.NONE) {
            LocationHelper.getInstance().requestLocation(this, locationAccuracy, locationListener2);
        }
    }

    @Override
    protected void ensureLocationSettings() {
        super.ensureLocationSettings();
        // A null request for the current mode skips the settings check and goes straight to
        // requestLocation.
        LocationRequest locationRequest = LocationHelper.getInstance().getLocationRequest(this.locationMode);
        if (locationRequest != null) {
            LocationSettingsRequest.Builder addLocationRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            LocationServices.getSettingsClient(this).checkLocationSettings(addLocationRequest.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws ApiException when the settings check failed, so the
                        // request on the next lines runs only on success.
                        task.getResult(ApiException.class);
                        ImsLocationActivity imsLocationActivity = ImsLocationActivity.this;
                        imsLocationActivity.requestLocation(imsLocationActivity.locationMode, ImsLocationActivity.this);
                    } catch (ApiException e) {
                        int statusCode = e.getStatusCode();
                        // One status starts the system resolution, whose result arrives in
                        // onActivityResult under TELEMATICS_LOCATION_REQUEST. The other reports
                        // unavailable, and any other status gets no callback.
                        if (statusCode == 6) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(ImsLocationActivity.this, ImsLocationActivity.TELEMATICS_LOCATION_REQUEST);
                            } catch (Exception e2) {
                                Logger.error(e2, ImsLocationActivity.LOG_TAG, "Check location settings status");
                            }
                        } else if (statusCode == 8502) {
                            ImsLocationActivity.this.onLocationUnavailable();
                        }
                    }
                }
            });
            // Returning here stops the direct request below from also running, since the callback
            // makes the request instead.
            return;
        }
        requestLocation(this.locationMode, this);
    }

    @Override
    protected void onPermissionsDenied(List<Permission> list) {
        super.onPermissionsDenied(list);
        if (list.contains(Permission.LOCATION) || list.contains(Permission.ROUGH_LOCATION)) {
            onLocationUnavailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TELEMATICS_LOCATION_REQUEST) {
            // Other result codes are ignored.
            if (resultCode == RESULT_OK) {
                requestLocation(this.locationMode, this);
            } else if (resultCode == RESULT_CANCELED) {
                onLocationUnavailable();
            }
        }
    }

    protected void onLocationUnavailable() {
    }

    @Override
    protected void onPause() {
        // Removing this activity is enough, because UPDATE is only ever requested with this
        // activity as the listener.
        if (this.isUpdatingLocation) {
            this.isUpdatingLocation = false;
            LocationHelper.getInstance().removeListener(this);
        }
        super.onPause();
    }

    /**
     * A one-off precise fix for any listener, independent of locationMode. It passes through the
     * permission and device checks but not the settings check.
     */
    protected void requestFineLocation(LocationListener2 locationListener2) {
        requestLocation(LocationAccuracy.FINE, locationListener2);
    }
}
