/*
 * Starts trip-related API requests. Each method builds a typed request with the provider's
 * context, has that request compose its URL, sends it with the caller's callback, and then adds it
 * to the inherited mRequestList. Results arrive only through the callback, and the methods return
 * nothing. Every GET here passes 0 as the first argument; updateTrip passes 1 to a different send
 * method.
 */
package com.melriro.telematics.trips.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.data.SpeedDetails;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.StatisticScore;
import com.melriro.telematics.trips.request.GetLastSevenDaysTripRequest;
import com.melriro.telematics.trips.request.SpeedDataRequest;
import com.melriro.telematics.trips.request.TripScoreRequest;
import com.melriro.telematics.trips.request.UserTripRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripProvider extends BaseProvider {

  public TripProvider(Context context) {
    super(context);
  }

  public void getLastSevenDaysTrips(boolean privateType, String groupId, Date dateFrom,
      Date dateTo,
      ApiRequest.ResponseCallback<StatisticScore> responseCallback) {
    GetLastSevenDaysTripRequest request = new GetLastSevenDaysTripRequest(mContext);
    request.sendGetRequest(0, request
            .buildStatisticScoresUrl(privateType, groupId, dateFrom, dateTo),
        responseCallback);
    // The request is added to the list after sending, so the provider holds every request it has
    // started.
    mRequestList.add(request);
  }

  public void getTripScoreRange(String groupId, String userId, String tripId,
      ApiRequest.ResponseCallback<TripScore> responseCallback) {
    TripScoreRequest request = new TripScoreRequest(mContext);
    // getTripUrl takes userId before groupId, the reverse of this method's parameter order.
    request.sendGetRequest(0, request.getTripUrl(userId, groupId, tripId), responseCallback);
    mRequestList.add(request);
  }

  public void getTripScore(String tripId, ApiRequest.ResponseCallback<TripScore> responseCallback) {
    TripScoreRequest request = new TripScoreRequest(mContext);
    // The signed-in user's trip with this id, with the events and points its map draws.
    request.sendGetRequest(0, request.getTripWithDetailsUrl(SessionManager.getUserId(mContext), null, tripId),
        responseCallback);
    mRequestList.add(request);
  }

  public void getSpeedDetails(String tripId,
      ApiRequest.ResponseCallback<List<SpeedDetails>> responseCallback) {
    SpeedDataRequest request = new SpeedDataRequest(mContext);
    request.sendGetRequest(0, request.getSpeedDataUrl(tripId),
        responseCallback);
    mRequestList.add(request);
  }

  /**
   * Uses the same details URL as getTripScore, but with the caller's user and group, and a tripIds
   * string in place of a single trip id.
   */
  public void getTripScoresInPeriod(String groupId, String userId, String tripIds,
      ApiRequest.ResponseCallback<TripScore> responseCallback) {
    TripScoreRequest request = new TripScoreRequest(mContext);
    request.sendGetRequest(0,
        request.getTripWithDetailsUrl(userId, groupId, tripIds),
        responseCallback);
    mRequestList.add(request);
  }

  public void getTripSummary(String vehicleId,
      ApiRequest.ResponseCallback<TripScore> responseCallback) {
    TripScoreRequest request = new TripScoreRequest(mContext);
    // Builds the URL from the vehicle id alone, with no user or group.
    request.sendGetRequest(0,
        request.getVehicleTripsUrl(vehicleId),
        responseCallback);
    mRequestList.add(request);
  }

  /**
   * Sends the trip edits as a key-value map. "private" is always included, and each other key is
   * added only when its argument is non-null, so passing null leaves that field out of the
   * request.
   */
  public void updateTrip(String groupId, String userId, boolean privateTrip,
      String transportMode, String vehicleId, String tripPurpose,
      ApiRequest.ResponseCallback<Void> responseCallback) {
    UserTripRequest request = new UserTripRequest(mContext);

    Map<String, String> params = new HashMap<>();
    // Sent as the text "true" or "false".
    params.put("private", String.valueOf(privateTrip));
    if(transportMode != null) {
      params.put("transportMode", transportMode);
    }
    if(vehicleId != null) {
      // The vehicle id goes under the key "userId", not a vehicle key.
      params.put("userId", vehicleId);
    }
    if(tripPurpose != null) {
      params.put("purpose", tripPurpose);
    }

    request.sendGetRequestWithHeaders(1, request.getUserTripUrl(groupId, userId), params, responseCallback, false);
    mRequestList.add(request);
  }
}
