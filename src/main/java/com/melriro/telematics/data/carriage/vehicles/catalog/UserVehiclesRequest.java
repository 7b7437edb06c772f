/*
 * Builds the v2 vehicles URL for a user and optionally for one vehicle, and turns the decoded
 * response text into Automobiles through Automobiles.update, which also gets the context.
 */
package com.melriro.telematics.data.carriage.vehicles.catalog;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

public class UserVehiclesRequest extends ApiRequest<Automobiles> {

    public UserVehiclesRequest(Context context) {
        super(context);
    }

    /**
     * Each id adds its path part only when it is non-null. Example: user "u1" and vehicle "v9"
     * give <v2>/users/u1/vehicles/v9?expand=usersByRole&expand=health&expand=devices. With both
     * null the URL is <v2>/vehicles followed by the same three expands.
     */
    public String buildVehiclesUrl(final String userId, final String vehicleId) {
        StringBuilder urlBuilder = getApiV2Url();
        if (userId != null) {
            urlBuilder.append("/users/");
            urlBuilder.append(userId);
        }
        urlBuilder.append("/vehicles");
        if (vehicleId != null) {
            urlBuilder.append("/");
            urlBuilder.append(vehicleId);
        }

        return urlBuilder.append("?expand=usersByRole")
                .append("&expand=health")
                .append("&expand=devices")
                .toString();
    }

    @Override
    protected Automobiles parseResponse(NetworkResponse response) {
        return Automobiles.update(TextRequest.decodeResponse(response), mContext);
    }
}
