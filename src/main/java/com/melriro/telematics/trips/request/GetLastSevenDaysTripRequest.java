/*
 * Builds a statistic-scores URL for a user or a vehicle over a date range, and parses the server
 * reply into a StatisticScore. URL building and parsing are independent. parseResponse decodes the
 * body as text and maps it with Gson, reading any Date field as epoch milliseconds.
 */
package com.melriro.telematics.trips.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.profile.StatisticScore;

import com.android.volley.NetworkResponse;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetLastSevenDaysTripRequest extends ApiRequest<StatisticScore> {
    /**
     * Creates new ApiRequest.
     *
     * @param context provides context for the request
     */
    public GetLastSevenDaysTripRequest(Context context) {
        super(context);
    }

    public String buildStatisticScoresUrl(boolean isVehicle, String entityId,
                                          Date start, Date end) {
        // A new formatter is made on each call, so none is shared between threads. Locale.US keeps
        // the digits ASCII whatever the device locale, and dates are formatted in the default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String startDateStr = sdf.format(start);
        String endDateStr = sdf.format(end);

        // The base URL is joined directly to api/v2/, so it needs its own trailing slash. For
        // vehicle V the result is base + api/v2/vehicles/V/statisticScores?startDate=S&endDate=E,
        // with S and E in yyyy-MM-dd form. entityId is appended unencoded.
        StringBuilder builder = new StringBuilder(NetworkUtils.getBaseUrl(mContext));
        builder.append("api/v2/");
        if (isVehicle) {
            builder.append("vehicles/");
            builder.append(entityId);
        } else {
            builder.append("users/");
            builder.append(entityId);
        }

        builder.append("/");
        builder.append("statisticScores");

        builder.append("?");
        builder.append("startDate=");
        builder.append(startDateStr);

        builder.append("&");
        builder.append("endDate=");
        builder.append(endDateStr);

        return builder.toString();
    }

    @Override
    protected StatisticScore parseResponse(NetworkResponse response) {
        final GsonBuilder gsonBuilder = new GsonBuilder();

        // Gson's default Date handling expects formatted strings, so this adapter replaces it for
        // every Date field in StatisticScore.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(final JsonElement json, final Type typeOfT,
                                    final JsonDeserializationContext context) {
                // The number is taken as epoch milliseconds; a JSON object or array here makes
                // getAsJsonPrimitive throw.
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });

        Gson gson = gsonBuilder.create();

        return gson.fromJson(TextRequest.decodeResponse(response),
                StatisticScore.class);
    }
}
