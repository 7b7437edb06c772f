/*
 * Builds the URL that deletes one personal leaderboard by its numeric id. Success carries no
 * value.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;

/**
 * DELETE {apiV2}/leaderboards/{id}. The reply body is not read.
 */
public class DeleteLeaderboardRequest extends ApiRequest<Void> {

    public DeleteLeaderboardRequest(Context context) {
        super(context);
    }

    public String buildParams(int leaderboardId) {
        return getApiV2Url()
                .append("/leaderboards/").append(leaderboardId)
                .toString();
    }

    @Override
    protected Void parseResponse(NetworkResponse response) {
        // Any body the server sends is ignored, so a successful delete gives the caller null.
        return null;
    }
}
