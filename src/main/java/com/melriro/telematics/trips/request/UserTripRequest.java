package com.melriro.telematics.trips.request;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;

import com.android.volley.NetworkResponse;

public class UserTripRequest extends ApiRequest<Void> {

    /**
     * Creates new ApiRequest.
     *
     * @param context provides context for the request
     */
    public UserTripRequest(Context context) {
        super(context);
    }

    /**
     * Builds the URL of a single user trip
     *
     * @param userId defines user id
     * @param tripId defines trip id
     * @return gets user trip URL
     */
    public String getUserTripUrl(String userId, String tripId) {
        // No null checks here: StringBuilder appends a null id as the text "null".
        return getApiV2Url()
                .append("/users/")
                .append(userId)
                .append("/trips/")
                .append(tripId)
                .toString();
    }

    @Override
    protected Void parseResponse(NetworkResponse response) {
        // The response body is not read; the result is always null.
        return null;
    }
}
