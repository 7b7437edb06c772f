/*
 * Builds the URL that lists the members of one personal leaderboard and turns the JSON array reply
 * into UserProfile objects, one for each element.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.profile.UserProfile;

import java.util.List;

/**
 * GET {apiV2}/leaderboards/{id}/members: the members of one leaderboard. The reply is a JSON array
 * of user profiles.
 */
public class GetLeaderboardMembersByIdRequest extends ApiRequest<List<UserProfile>> {

    public GetLeaderboardMembersByIdRequest(Context context) {
        super(context);
    }

    public String buildParams(int leaderboardId) {
        return getApiV2Url()
                .append("/leaderboards/").append(leaderboardId)
                .append("/members")
                .toString();
    }

    @Override
    protected List<UserProfile> parseResponse(NetworkResponse response) {
        // parseProfiles returns null, not an empty list, when the body is null or blank, so
        // callers must check for null before iterating.
        return LeaderboardJson.parseProfiles(TextRequest.decodeResponse(response));
    }
}
