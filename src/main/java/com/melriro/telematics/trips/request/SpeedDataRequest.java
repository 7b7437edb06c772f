package com.melriro.telematics.trips.request;

import android.content.Context;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.SpeedDetails;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeedDataRequest extends ApiRequest<List<SpeedDetails>> {

    /**
     * Creates new ApiRequest.
     *
     * @param context provides context for the request
     */
    public SpeedDataRequest(Context context) {
        super(context);
    }

    /**
     * Builds the trip speed data URL
     *
     * @param tripId defines trip id
     * @return gets trip speed data URL
     */
    public String getSpeedDataUrl(String tripId) {
        if (tripId == null) {
            throw new IllegalArgumentException("tripId is required");
        }

        // Yields "/trips/{tripId}/speedData" appended to the API v2 base.
        return getApiV2Url()
                .append("/trips/")
                .append(tripId)
                .append("/")
                .append("speedData")
                .toString();
    }

    @Override
    protected List<SpeedDetails> parseResponse(NetworkResponse response) {
        final Gson gson = new Gson();
        SpeedDetails[] data = gson.fromJson(TextRequest.decodeResponse(response),
                SpeedDetails[].class);

        // A null or empty array gives null, never an empty list, so callers must null-check. The
        // copy into ArrayList makes the list resizable, unlike the fixed-size Arrays.asList view.
        return data != null && data.length != 0 ? new ArrayList<>(Arrays.asList(data)) : null;
    }
}
