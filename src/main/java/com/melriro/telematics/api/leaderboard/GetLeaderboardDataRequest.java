package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.network.TextRequest;

/**
 * POST {apiV2}/users/{current user}/leaderboard?optedIn={flag}: opts the user in to (true) or out
 * of (false) the public leaderboard. The reply is one leaderboard with its entries.
 */
public class GetLeaderboardDataRequest extends ApiRequest<LeaderboardData> {

    public GetLeaderboardDataRequest(Context context) {
        super(context);
    }

    public String buildParams(boolean optedIn) {
        return getApiV2Url()
                .append("/users/").append(SessionManager.getUserId(mContext))
                .append("/leaderboard?optedIn=").append(optedIn)
                .toString();
    }

    @Override
    protected LeaderboardData parseResponse(NetworkResponse response) {
        return LeaderboardJson.parseData(TextRequest.decodeResponse(response));
    }
}
