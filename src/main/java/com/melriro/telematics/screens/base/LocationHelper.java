/*
 * Drives location lookup for screens. It checks the device location settings through Google Play
 * services, starts a resolution when one is offered, and then either requests one location or
 * starts continuous updates through app.geocoding.LocationHelper, depending on the
 * LocationAccuracy mode. Each screen owns one instance and forwards permission outcomes, activity
 * results and pause to it. Events pass through a wrapping listener that records the last location
 * before handing the event to the screen. The static helpers add the permission an accuracy needs
 * to a screen's permission set.
 */
package com.melriro.telematics.screens.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.device.DeviceUtils;
import app.geocoding.LocationAccuracy;
import app.geocoding.LocationListener2;
import app.text.log.Logger;
import app.permission.PermissionManager;

import com.melriro.telematics.screens.Permission;

import java.util.EnumSet;
import java.util.List;

class LocationHelper {

    public interface LocationStateListener extends LocationListener2 {

        void onLocationUnavailable();
    }

    private static final String TAG = "b";
    /**
     * Masked to the low 16 bits because activity-result request codes issued from fragments must
     * fit in 16 bits; a hash of 0x12345678 gives 0x5678.
     */
    private static final int REQUEST_CODE = LocationHelper.class.hashCode() & 0xFFFF;

    private final LocationStateListener listener;

    private LocationAccuracy mode;
    /**
     * True while UPDATE-mode updates are registered. It stops them from being started twice and
     * tells stopLocationUpdates that there is a listener to remove.
     */
    private boolean locationRequested;

    /**
     * The most recent delivered location; it is reset to null when location becomes unavailable.
     */
    private Location lastLocation;

    LocationHelper(LocationAccuracy accuracy, LocationStateListener listener) {
        this.mode = accuracy;
        // Wraps the screen's listener so lastLocation is updated before each event reaches the
        // screen.
        this.listener = new LocationStateListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                listener.onLocationChanged(location);
            }

            @Override
            public void onLocationUnavailable() {
                lastLocation = null;
                listener.onLocationUnavailable();
            }
        };
    }

    /**
     * FINE and UPDATE need LOCATION, ROUGH needs ROUGH_LOCATION, and other modes add nothing, so
     * NONE with a null set returns null. For example, ROUGH with {CALL} returns {CALL,
     * ROUGH_LOCATION}.
     */
    static EnumSet<Permission> permissionsFor(LocationAccuracy accuracy, EnumSet<Permission> permissions) {
        switch (accuracy) {
            case FINE:
            case UPDATE:
                return addPermission(permissions, Permission.LOCATION);
            case ROUGH:
                return addPermission(permissions, Permission.ROUGH_LOCATION);
            default:
                return permissions;
        }
    }

    /**
     * Modifies and returns the caller's set when it is non-null; only a null set produces a new
     * EnumSet.
     */
    static EnumSet<Permission> addPermission(EnumSet<Permission> permissions, Permission permission) {
        if (permissions == null) {
            permissions = EnumSet.of(permission);
        } else if (!permissions.contains(permission)) {
            permissions.add(permission);
        }

        return permissions;
    }

    void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {

        // Results for other request codes are ignored. After the settings dialog, RESULT_OK starts
        // locating in the stored mode, RESULT_CANCELED reports unavailable, and any other result
        // code does nothing.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {

                case Activity.RESULT_OK:
                    startLocationUpdates(context, mode, listener);
                    break;
                case Activity.RESULT_CANCELED:
                    listener.onLocationUnavailable();
                    break;
            }
        }
    }

    void stopLocationUpdates() {
        // Removes only the listener registered for UPDATE mode; a one-off request that is already
        // pending is left alone.
        if (locationRequested) {
            locationRequested = false;
            app.geocoding.LocationHelper.getInstance().removeListener(listener);
        }
    }

    void onPermissionsResult(final List<Permission> permissions) {
        // Only a denied location permission reports unavailable; other denials are ignored here.
        if (permissions.contains(Permission.LOCATION) || permissions.contains(Permission.ROUGH_LOCATION)) {
            listener.onLocationUnavailable();
        }
    }

    /**
     * A settings resolution is started from the fragment when one is given, so its result reaches
     * the fragment's onActivityResult; otherwise from the activity.
     */
    void checkSettingsAndLocate(final Context context, final Activity activity, final Fragment fragment) {
        LocationRequest request = app.geocoding.LocationHelper.getInstance().getLocationRequest(mode);
        // With no request for the mode, the settings check is skipped and startLocationUpdates
        // decides what happens.
        if (request != null) {

            final LocationSettingsRequest.Builder b = new LocationSettingsRequest.Builder().addLocationRequest(request);

            final Task<LocationSettingsResponse> task =
                    LocationServices.getSettingsClient(context).checkLocationSettings(b.build());

            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

                @Override
                public void onComplete(final Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws ApiException when the settings do not satisfy the
                        // request. On success the response itself is not needed, only the fact
                        // that the check passed.
                        final LocationSettingsResponse response = task.getResult(ApiException.class);
                        startLocationUpdates(context, mode, listener);
                    } catch (ApiException e) {
                        // Status codes other than the two below reach no listener.
                        switch (e.getStatusCode()) {

                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Without an activity no resolution is started and nothing is
                                // reported.
                                if (activity != null) {
                                    try {
                                        if (fragment != null) {
                                            fragment.startIntentSenderForResult(((ResolvableApiException) e).getResolution()
                                                    .getIntentSender(), REQUEST_CODE, null, 0, 0, 0, null);
                                        } else {
                                            ((ResolvableApiException) e).startResolutionForResult(activity, REQUEST_CODE);
                                        }
                                    } catch (Exception ex) {
                                        // A failed launch is only logged, and the listener is not
                                        // told.
                                        Logger.error(ex, TAG, "Check location settings status");
                                    }
                                }
                                break;

                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                listener.onLocationUnavailable();
                                break;
                        }
                    }
                }
            });
        } else {
            startLocationUpdates(context, mode, listener);
        }
    }

    /**
     * Takes the listener as a parameter so that locateWithListener can pass its own wrapper. Once
     * the checks pass, UPDATE starts continuous updates only once, NONE does nothing, and every
     * other mode requests a single location. For example, FINE with the permission granted and
     * neither airplane nor power-save mode on calls requestLocation.
     */
    void startLocationUpdates(Context context, LocationAccuracy accuracy, LocationStateListener listener) {

        // Airplane mode or power-save mode reports unavailable instead of requesting. The check
        // uses the LOCATION permission, and ROUGH also accepts the ROUGH_LOCATION permission.
        if (!(PermissionManager.getInstance().hasPermission(context, Permission.LOCATION)
                || (accuracy == LocationAccuracy.ROUGH
                        && PermissionManager.getInstance().hasPermission(context, Permission.ROUGH_LOCATION)))
                || DeviceUtils.isAirplaneModeOn(context) || DeviceUtils.isPowerSaveMode(context)) {
            listener.onLocationUnavailable();
        } else if (accuracy == LocationAccuracy.UPDATE) {
            if (!locationRequested) {
                locationRequested = true;
                app.geocoding.LocationHelper.getInstance().startDefaultUpdates(context, listener);
            }
        } else if (accuracy != LocationAccuracy.NONE) {
            app.geocoding.LocationHelper.getInstance().requestLocation(context, accuracy, listener);
        }
    }

    void locate(Context context) {
        // Passes the wrapping listener itself, which the identity check in locateWithListener uses
        // to avoid delivering the result twice.
        locateWithListener(context, listener);
    }

    /**
     * Always locates with FINE accuracy regardless of mode. The result goes to callback and also
     * to the wrapped screen listener unless they are the same object. Unavailability goes only to
     * the screen listener, never to callback.
     */
    void locateWithListener(Context context, LocationListener2 callback) {
        startLocationUpdates(context, LocationAccuracy.FINE, new LocationStateListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationChanged(location);

                if (listener != callback) {
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onLocationUnavailable() {
                listener.onLocationUnavailable();
            }
        });
    }
}
