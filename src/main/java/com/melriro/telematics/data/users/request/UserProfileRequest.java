package com.melriro.telematics.data.users.request;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.profile.UserProfile;

import com.android.volley.NetworkResponse;

public class UserProfileRequest extends ApiRequest<UserProfile> {

  public UserProfileRequest(Context context) {
    super(context);
  }

  @Override
  protected UserProfile parseResponse(NetworkResponse response) {
    // The raw body goes to UserProfile, and init runs with the context before the profile is
    // returned.
    String futureData = TextRequest.decodeResponse(response);
    UserProfile profile = new UserProfile(futureData);
    profile.init(mContext);

    return profile;
  }

  /**
   * Returns the appropriate URL that is used to get the User Profile information.
   *
   * @param userId the String ID of the user to retrieve
   * @param includeAssociations whether to expand the associated users
   *
   * @return the appropriate URL to get the User Profile information
   * @throws IllegalArgumentException if the user id is null
   */
  public String buildUrl(String userId, boolean includeAssociations) {
    StringBuilder urlBuilder = getApiV2Url();
    // Without this check a null id would be appended as the text "null".
    if (userId == null) {
      throw new IllegalArgumentException("User id is required to make a User request");
    }
    urlBuilder.append("/users/");
    urlBuilder.append(userId);
    // expand repeats once per related resource; with associations the query ends
    // "&expand=role&expand=associatedUsers".
    urlBuilder.append("?expand=sharedInformation");
    urlBuilder.append("&expand=associatedAccount");
    urlBuilder.append("&expand=role");
    if (includeAssociations) {
      urlBuilder.append("&expand=associatedUsers");
    }

    return urlBuilder.toString();
  }
}
