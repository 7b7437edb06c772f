package com.melriro.telematics.trips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.trips.provider.TripProvider;

import app.text.log.Logger;

/**
 * Handles the driver and passenger buttons of a trip notification: tags the trip with the chosen
 * role (transport mode DRIVER or CAR_PASSENGER) on the server, for the signed-in user. The
 * receiver stays alive until the server answers.
 */
public class TripTaggingActionReceiver extends BroadcastReceiver {
    private static final String TAG = "TripTagging";

    public static final String ACTION_TAG_DRIVER = "tag_driver_action";
    public static final String ACTION_TAG_PASSENGER = "tag_passenger_acction";
    public static final String EXTRA_TRIP_ID = "trip_id";

    /**
     * DRIVER or PASSENGER for the two tagging actions, null for anything else.
     */
    static TripRole roleFor(String action) {
        if (ACTION_TAG_DRIVER.equals(action)) {
            return TripRole.DRIVER;
        }
        if (ACTION_TAG_PASSENGER.equals(action)) {
            return TripRole.PASSENGER;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TripRole role = roleFor(intent.getAction());
        String tripId = intent.getStringExtra(EXTRA_TRIP_ID);
        String userId = SessionManager.getUserId(context);
        if (role == null || tripId == null || tripId.isEmpty() || userId == null) {
            Logger.warn(TAG, "Ignored trip tagging: action " + intent.getAction() + ", trip " + tripId);
            return;
        }

        final PendingResult pendingResult = goAsync();
        // The trip URL is /users/{userId}/trips/{tripId}; the trip stays non-private.
        new TripProvider(context.getApplicationContext()).updateTrip(userId, tripId, false, role.toString(), null, null,
                new ApiRequest.ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Logger.info(TAG, "Trip " + tripId + " tagged as " + role);
                        pendingResult.finish();
                    }

                    @Override
                    public void onError(int code, String errorCode, String errorMessage) {
                        Logger.error(TAG, "Tagging trip " + tripId + " failed: " + code + " " + errorMessage);
                        pendingResult.finish();
                    }
                });
    }
}
