/*
 * Builds one of two URLs for an existing personal leaderboard, either adding members or setting
 * its description. Both replies are parsed the same way, as the updated PersonalLeaderboard.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.profile.UserProfile;

import java.util.List;

/**
 * Changes a personal leaderboard and answers with the changed leaderboard.
 */
public class ModifyLeaderboardRequest extends ApiRequest<PersonalLeaderboard> {

    public ModifyLeaderboardRequest(Context context) {
        super(context);
    }

    /**
     * POST {apiV2}/leaderboards/{id}/members?userIds=a,b adds the members.
     */
    public String buildMemberParams(int leaderboardId, List<UserProfile> members) {
        // Ids are comma-joined and then encoded as one value, so members 3 and 5 appear as
        // userIds=3%2C5. A null or empty list sends userIds= with nothing after it.
        return getApiV2Url()
                .append("/leaderboards/").append(leaderboardId)
                .append("/members?userIds=").append(LeaderboardJson.encode(LeaderboardJson.joinUserIds(members)))
                .toString();
    }

    /**
     * POST {apiV2}/leaderboards/{id}?description= changes the description.
     */
    public String buildParams(int leaderboardId, String description) {
        // A null description is sent as an empty value, not left out.
        return getApiV2Url()
                .append("/leaderboards/").append(leaderboardId)
                .append("?description=").append(LeaderboardJson.encode(description))
                .toString();
    }

    @Override
    protected PersonalLeaderboard parseResponse(NetworkResponse response) {
        return LeaderboardJson.parseLeaderboard(TextRequest.decodeResponse(response));
    }
}
