/*
 * Builds the URL for one personal leaderboard's standings under a ranking key and parses the reply
 * into LeaderboardData. LeaderboardJson decides for each entry whether it is a user or a vehicle.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.network.TextRequest;

/**
 * GET {apiV2}/users/{userId}/leaderboards/{id}?key={key}: a personal leaderboard ranked by the
 * given key. The reply is one leaderboard with its entries.
 */
public class GetLeaderboardDataByKeyRequest extends ApiRequest<LeaderboardData> {

    public GetLeaderboardDataByKeyRequest(Context context) {
        super(context);
    }

    /**
     * Only the key is URL-encoded, while userId and the numeric id go in as they are. A null key
     * becomes an empty key= value and is not dropped.
     */
    public String buildParams(String userId, int leaderboardId, String leaderboardKey) {
        return getApiV2Url()
                .append("/users/").append(userId)
                .append("/leaderboards/").append(leaderboardId)
                .append("?key=").append(LeaderboardJson.encode(leaderboardKey))
                .toString();
    }

    @Override
    protected LeaderboardData parseResponse(NetworkResponse response) {
        return LeaderboardJson.parseData(TextRequest.decodeResponse(response));
    }
}
