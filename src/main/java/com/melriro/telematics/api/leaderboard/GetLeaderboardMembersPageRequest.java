package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.profile.UserProfile;

import java.util.List;

/**
 * GET {apiV2}/users/{userId}/leaderboardMembers?page={page}: one page of the people the user can
 * put on a leaderboard; page -1 asks for all of them. The reply is a JSON array of user profiles.
 */
public class GetLeaderboardMembersPageRequest extends ApiRequest<List<UserProfile>> {

    public GetLeaderboardMembersPageRequest(Context context) {
        super(context);
    }

    public String buildParams(String userId, int page) {
        return getApiV2Url()
                .append("/users/").append(userId)
                .append("/leaderboardMembers?page=").append(page)
                .toString();
    }

    @Override
    protected List<UserProfile> parseResponse(NetworkResponse response) {
        return LeaderboardJson.parseProfiles(TextRequest.decodeResponse(response));
    }
}
