/*
 * Asks Play Services whether the device's location settings can satisfy a high-accuracy location
 * request, and reacts for the calling activity. checkLocationSettings builds the request from
 * createLocationRequest and sends it through a SettingsClient. It attaches success and failure
 * listeners tied to the activity. On a resolvable failure it opens the system location settings
 * once, and clears the activity's openLocationSettingsOnFailure flag so later failures leave the
 * screen closed.
 */
package com.melriro.telematics.device;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.melriro.telematics.TelematicsActivity;

public class LocationSettingsHelper {
    private static final String TAG = "d";

    private static LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        // Specify the desired interval for active location updates.
        mLocationRequest.setInterval(1000);
        // Set the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(100);
        // Set the priority of the request
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    public static void checkLocationSettings(Context context) {
        // check if location is enabled
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // The cast throws ClassCastException unless the context is a TelematicsActivity, so
        // callers must pass that activity.
        final TelematicsActivity telematicsActivity = (TelematicsActivity) context;
        // Tying the listeners to the activity makes Play Services drop them when the activity
        // stops.
        task.addOnSuccessListener(telematicsActivity,
                locationSettingsResponse -> Log.d(TAG, "isLocationHighAccuracyEnabled: Successful location services"));
        task.addOnFailureListener(telematicsActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only ResolvableApiException failures are handled; any other failure is ignored.
                if (e instanceof ResolvableApiException) {
                    if (telematicsActivity.openLocationSettingsOnFailure) {
                        telematicsActivity.openLocationSettingsOnFailure = false;
                        IntentHelper.openLocationSettings(telematicsActivity);
                    } else {
                        boolean settingsChecked = telematicsActivity.locationSettingsChecked;
                    }
                }
            }
        });
    }
}
