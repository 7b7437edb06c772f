package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.profile.UserProfile;

import java.util.List;

/**
 * GET {apiV2}/users/{userId}/leaderboardMembers: the people the user can put on a leaderboard. The
 * reply is a JSON array of user profiles.
 */
public class GetLeaderboardMembersRequest extends ApiRequest<List<UserProfile>> {

    public GetLeaderboardMembersRequest(Context context) {
        super(context);
    }

    public String buildParams(String userId) {
        return getApiV2Url()
                .append("/users/").append(userId)
                .append("/leaderboardMembers")
                .toString();
    }

    @Override
    protected List<UserProfile> parseResponse(NetworkResponse response) {
        return LeaderboardJson.parseProfiles(TextRequest.decodeResponse(response));
    }
}
