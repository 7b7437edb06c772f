/*
 * Fetches a user's driving summaries for a date range, optionally grouped by month. buildUrl turns
 * the user id, the two dates and the grouping into a GET URL. parseResponse decodes the response
 * body as a JSON array of summaries, reading date fields as epoch milliseconds.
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
import com.melriro.telematics.profile.DrivingSummary;

import com.android.volley.NetworkResponse;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrivingSummaryRequest extends ApiRequest<List<DrivingSummary>> {

  /**
   * toString returns the query value that buildUrl appends; NONE's empty label is never written,
   * because NONE skips the parameter.
   */
  public enum AggregateBy {
    NONE(""),
    MONTH("month");

    private String label;

    AggregateBy(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  public DrivingSummaryRequest(Context context) {
    super(context);
  }

  @Override
  protected List<DrivingSummary> parseResponse(NetworkResponse response) {
    // Each Date field must be a JSON number of milliseconds since the epoch; a non-numeric value
    // makes getAsLong throw.
    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
      @Override
      public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new Date(json.getAsJsonPrimitive().getAsLong());
      }
    }).create();
    String responseBody = TextRequest.decodeResponse(response);
    DrivingSummary[] summaries = gson.fromJson(responseBody, DrivingSummary[].class);
    // The result is copied into an ArrayList so callers get a list they can add to or remove from,
    // unlike the fixed-size Arrays.asList view.
    return new ArrayList<>(Arrays.asList(summaries));
  }

  public String buildUrl(String userId, Date startAt, Date endAt, AggregateBy aggregateBy) {
    // Both dates are cut to the day in the JVM's default time zone, and the US locale keeps the
    // digits ASCII.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String startsAtString = sdf.format(startAt);
    String endsAtString = sdf.format(endAt);

    StringBuilder urlBuilder = new StringBuilder(NetworkUtils.getBaseUrl(mContext));
    // The path is appended straight after the base URL with no separator. For example, user u1
    // with MONTH gives
    // .../api/v2/users/u1/drivingSummary?startDate=...&endDate=...&aggregateBy=month.
    urlBuilder.append("api/v2/users/");
    urlBuilder.append(userId);
    urlBuilder.append("/drivingSummary");
    urlBuilder.append("?startDate=");
    urlBuilder.append(startsAtString);
    urlBuilder.append("&endDate=");
    urlBuilder.append(endsAtString);
    if (aggregateBy != AggregateBy.NONE) {
      urlBuilder.append("&aggregateBy=");
      urlBuilder.append(aggregateBy);
    }
    return urlBuilder.toString();
  }
}
