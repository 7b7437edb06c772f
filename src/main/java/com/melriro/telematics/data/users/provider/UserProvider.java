/*
 * Starts user-related API reads: a profile, driving summaries over a date range, and a statistic
 * score for a user or a vehicle. Each method builds a request bound to the provider's context and
 * lets the request build its URL from the arguments. It then sends the request with the caller's
 * callback and stores it in the inherited request list. Results arrive only through the callback;
 * nothing is returned.
 */
package com.melriro.telematics.data.users.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.data.users.request.DrivingSummaryRequest;
import com.melriro.telematics.data.users.request.StatisticScoreRequest;
import com.melriro.telematics.data.users.request.UserProfileRequest;
import com.melriro.telematics.profile.DrivingSummary;
import com.melriro.telematics.profile.StatisticScore;
import com.melriro.telematics.profile.UserProfile;

import java.util.Date;
import java.util.List;

public class UserProvider extends BaseProvider {

  public UserProvider(Context context) {
    super(context);
  }

  public void getUserProfile(String userId, boolean expandAssociatedUsers, ApiRequest.ResponseCallback<UserProfile> callback) {
    UserProfileRequest request = new UserProfileRequest(mContext);
    // The URL is built before sending, so a null userId makes buildUrl throw
    // IllegalArgumentException, and nothing is sent or stored.
    request.sendGetRequest(0, request.buildUrl(userId, expandAssociatedUsers), callback);
    mRequestList.add(request);
  }

  public void getDrivingSummaries(String userId, Date startAt, Date endAt, DrivingSummaryRequest.AggregateBy aggregateBy,
      ApiRequest.ResponseCallback<List<DrivingSummary>> callback) {
    DrivingSummaryRequest request = new DrivingSummaryRequest(mContext);
    request.sendGetRequest(0, request.buildUrl(userId, startAt, endAt, aggregateBy), callback);
    mRequestList.add(request);
  }

  /**
   * When isVehicle is true, id fills the vehicles path; otherwise it fills the users path.
   */
  public void getStatisticScore(boolean isVehicle, String id, Date startAt, Date endAt,
      ApiRequest.ResponseCallback<StatisticScore> callback) {
    StatisticScoreRequest request = new StatisticScoreRequest(mContext);
    request.sendGetRequest(0, request.buildUrl(isVehicle, id, startAt, endAt), callback);
    mRequestList.add(request);
  }
}
