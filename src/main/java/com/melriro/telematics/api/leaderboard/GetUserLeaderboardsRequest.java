/*
 * Builds the URL for the personal leaderboards a user belongs to and parses the array reply into
 * PersonalLeaderboard objects with LeaderboardJson's Gson setup.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.network.TextRequest;

import java.util.List;

/**
 * GET {apiV2}/users/{userId}/leaderboards: the personal leaderboards the user belongs to, as a
 * JSON array.
 */
public class GetUserLeaderboardsRequest extends ApiRequest<List<PersonalLeaderboard>> {

    public GetUserLeaderboardsRequest(Context context) {
        super(context);
    }

    /**
     * userId is appended without encoding, so it must already be safe to use as a path segment.
     */
    public String buildParams(String userId) {
        return getApiV2Url()
                .append("/users/").append(userId)
                .append("/leaderboards")
                .toString();
    }

    @Override
    protected List<PersonalLeaderboard> parseResponse(NetworkResponse response) {
        // If the reply is not a JSON array, Gson throws and no partial list is returned.
        return LeaderboardJson.parseLeaderboards(TextRequest.decodeResponse(response));
    }
}
