/*
 * Fetches one statistic score for a user or a vehicle over a date range. buildUrl selects the path
 * from isVehicle and adds the start and end days as query parameters. parseResponse decodes the
 * body as a single JSON object, reading date fields as epoch milliseconds.
 */
package com.melriro.telematics.data.users.request;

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

public class StatisticScoreRequest extends ApiRequest<StatisticScore> {

  public StatisticScoreRequest(Context context) {
    super(context);
  }

  @Override
  protected StatisticScore parseResponse(NetworkResponse response) {
    // Each Date field must be a JSON number of milliseconds since the epoch; a non-numeric value
    // makes getAsLong throw.
    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
      @Override
      public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new Date(json.getAsJsonPrimitive().getAsLong());
      }
    }).create();
    String body = TextRequest.decodeResponse(response);
    // The body is read as one object mapped to a single StatisticScore; unlike the driving summary
    // request, no array is expected.
    return gson.fromJson(body, StatisticScore.class);
  }

  public String buildUrl(boolean isVehicle, String id, Date startAt, Date endAt) {
    // Times of day are dropped: both dates become yyyy-MM-dd in the JVM's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String startsAtString = sdf.format(startAt);
    String endsAtString = sdf.format(endAt);

    StringBuilder urlBuilder = new StringBuilder(NetworkUtils.getBaseUrl(mContext));
    urlBuilder.append("api/v2/");
    // isVehicle true selects the vehicles path and false the users path, with id placed after it.
    if (isVehicle) {
      urlBuilder.append("vehicles/");
    } else {
      urlBuilder.append("users/");
    }
    urlBuilder.append(id);
    // For example, vehicle id v9 gives
    // .../api/v2/vehicles/v9/statisticScores?startDate=...&endDate=..., with no aggregation
    // parameter.
    urlBuilder.append("/statisticScores?");
    urlBuilder.append("startDate=");
    urlBuilder.append(startsAtString);
    urlBuilder.append("&endDate=");
    urlBuilder.append(endsAtString);

    return urlBuilder.toString();
  }
}
