/*
 * Builds trip-related API URLs for users and vehicles, and turns a response body into a TripScore.
 * Each URL method starts from getApiV2Url, appends a path and a query string, and throws
 * IllegalArgumentException when a required id is null. parseResponse passes the decoded body text
 * to the TripScore constructor.
 */
package com.melriro.telematics.trips.request;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

import org.apache.commons.lang3.StringUtils;

public class TripScoreRequest extends ApiRequest<TripScore> {

    /**
     * Creates new ApiRequest.
     *
     * @param context provides context for the request
     */
    public TripScoreRequest(Context context) {
        super(context);
    }

    /**
     * Builds the user trips URL
     *
     * @param userId defines user id
     * @return gets user trips URL
     */
    public String getUserTripsUrl(String userId) {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        // For user U this gives <v2>/users/U/trips?limit=1&role=DRIVER&expand=scores, so one trip
        // in the driver role with scores expanded.
        return getApiV2Url()
                .append("/users/")
                .append(userId)
                .append("/trips")
                .append("?limit=1&role=DRIVER&expand=scores")
                .toString();
    }

    /**
     * userId is required even when vehicleId is given and the path uses the vehicle instead.
     */
    public String getTripUrl(String userId, String vehicleId, String tripId) {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        StringBuilder builder = getApiV2Url();
        if (vehicleId != null) {
            builder.append("/vehicles/")
                    .append(vehicleId);
        } else {
            builder.append("/users/")
                    .append(userId);
        }
        // StringUtils.equals treats null as unequal to "0", so only the exact string 0 selects the
        // limit=1 form.
        if (StringUtils.equals(tripId, "0")) {
            //Trip id is zero so return last trip
            builder.append("/trips?limit=1");
        } else {
            // The trailing ? lets the &expand parameters follow, giving for trip T:
            // /trips/T?&expand=points&expand=user&expand=vehicle.
            builder.append("/trips/")
                    .append(tripId)
                    .append("?");
        }
        // With tripId "0" the query becomes
        // /trips?limit=1&expand=points&expand=user&expand=vehicle.
        builder.append("&expand=points")
                .append("&expand=user")
                .append("&expand=vehicle");
        return builder.toString();
    }

    /**
     * Same path rules as getTripUrl, but it expands events, points, scores, user, vehicle and
     * alerts.
     */
    public String getTripWithDetailsUrl(String userId, String vehicleId, String tripId) {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        StringBuilder builder = getApiV2Url();
        if (vehicleId != null) {
            builder.append("/vehicles/")
                    .append(vehicleId);
        } else {
            builder.append("/users/")
                    .append(userId);
        }
        if (StringUtils.equals(tripId, "0")) {
            //Trip id is zero so return last trip
            builder.append("/trips?limit=1&");
        } else {
            builder.append("/trips/")
                    .append(tripId)
                    .append("?");
        }
        builder.append("&expand=events")
                .append("&expand=points")
                .append("&expand=scores")
                .append("&expand=user")
                .append("&expand=vehicle")
                .append("&expand=alerts");
        return builder.toString();
    }

    /**
     * Builds the vehicle trips URL
     *
     * @param vehicleId defines vehicle id
     * @return gets vehicle trips URL
     */
    public String getVehicleTripsUrl(String vehicleId) {
        if (vehicleId == null) {
            throw new IllegalArgumentException("vehicleId is required");
        }
        // For vehicle V this gives <v2>/vehicles/V/trips?limit=1&expand=scores, so one trip of
        // that vehicle with scores.
        return getApiV2Url()
                .append("/vehicles/")
                .append(vehicleId)
                .append("/")
                .append("trips")
                .append("?limit=1&expand=scores")
                .toString();
    }

    @Override
    protected TripScore parseResponse(NetworkResponse response) {
        return new TripScore(TextRequest.decodeResponse(response));
    }
}
