/*
 * Builds the URL that removes one member from a personal leaderboard. The parsed result is always
 * null.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;

/**
 * DELETE {apiV2}/leaderboards/{id}/members/{memberId}. The reply body is not read.
 */
public class RemoveMemberRequest extends ApiRequest<Void> {

    public RemoveMemberRequest(Context context) {
        super(context);
    }

    public String buildParams(int leaderboardId, String memberId) {
        // The member id is a string used as a path segment, so it is URL-encoded. The numeric
        // leaderboard id needs no encoding.
        return getApiV2Url()
                .append("/leaderboards/").append(leaderboardId)
                .append("/members/").append(LeaderboardJson.encode(memberId))
                .toString();
    }

    @Override
    protected Void parseResponse(NetworkResponse response) {
        return null;
    }
}
