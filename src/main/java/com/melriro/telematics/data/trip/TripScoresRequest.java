/*
 * Fetches a vehicle's scored trips up to a given time and parses them into TripScore objects. The
 * Builder constructor sets the vehicle, the end date and a limit of 1, so by default the list
 * holds at most one trip and fetchTripScore takes its first element; setTripCount raises the limit
 * for fetchTripScores. build then appends expand=scores to whatever query the base builder
 * produced.
 */
package com.melriro.telematics.data.trip;

import android.content.Context;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import java.util.List;

import org.json.JSONException;

/**
 * The latest scored trips of a vehicle up to a day:
 * GET api/v2/vehicles/{vehicleId}/trips?endDate=yyyy-MM-dd&limit=n&expand=scores.
 */
public class TripScoresRequest extends HttpRequest {

    /**
     * The most recent trip, or null when there is none.
     */
    public TripScore fetchTripScore(Context context) throws ServiceException {
        List<TripScore> trips = fetchTripScores(context);
        return trips.isEmpty() ? null : trips.get(0);
    }

    public List<TripScore> fetchTripScores(Context context) throws ServiceException {
        try {
            // A JSON parse error is rewrapped as a ServiceException of type OTHER, so callers
            // handle one exception type; network and HTTP failures already arrive as
            // ServiceException from fetch.
            return TripScore.parseList(NetworkUtils.fetch(getUrl(), context));
        } catch (JSONException e) {
            throw new ServiceException(ServiceException.ErrorType.OTHER, e);
        }
    }

    public static class Builder extends HttpRequest.Builder {

        public Builder(String vehicleId, long time) {
            super(vehicleId);
            withEndDate(time);
            withLimit(1);
        }

        public Builder setTripCount(int count) {
            withLimit(count);
            return this;
        }

        @Override
        public TripScoresRequest build(Context context) {
            if (params.vehicleId == null) {
                throw new IllegalArgumentException("VehicleId is required");
            }
            TripScoresRequest request = new TripScoresRequest();
            request.builder = this;
            String query = buildQuery();
            // When buildQuery gives null, expand=scores opens the query with "?"; otherwise it is
            // joined with "&", e.g. "?endDate=…&limit=1" becomes
            // "?endDate=…&limit=1&expand=scores".
            request.setUrl(buildBaseUrl(context).append(vehiclePath()).append("/trips")
                    .append(query != null ? query + "&" : "?").append("expand=scores").toString());
            return request;
        }
    }
}
