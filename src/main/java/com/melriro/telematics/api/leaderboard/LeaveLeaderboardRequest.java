package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;

/**
 * DELETE {apiV2}/users/{current user}/leaderboards/{id} takes the signed-in user out of a
 * leaderboard. The reply body is not read.
 */
public class LeaveLeaderboardRequest extends ApiRequest<Void> {

    public LeaveLeaderboardRequest(Context context) {
        super(context);
    }

    public String buildParams(int leaderboardId) {
        return getApiV2Url()
                .append("/users/").append(SessionManager.getUserId(mContext))
                .append("/leaderboards/").append(leaderboardId)
                .toString();
    }

    @Override
    protected Void parseResponse(NetworkResponse response) {
        return null;
    }
}
