/*
 * Builds the URL that creates a personal leaderboard from a name, a description and a member list,
 * and reads the reply as the new PersonalLeaderboard. Every query value is URL-encoded through
 * LeaderboardJson, and the reply text from TextRequest is parsed by LeaderboardJson's Gson setup.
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
 * POST {apiV2}/leaderboards?name=&description=&userIds=a,b creates a personal leaderboard and
 * answers with it.
 */
public class CreateLeaderboardRequest extends ApiRequest<PersonalLeaderboard> {

    public CreateLeaderboardRequest(Context context) {
        super(context);
    }

    /**
     * Member ids are joined with commas and then encoded as one value, so ids 7 and 9 become
     * userIds=7%2C9. A null name or description is sent as an empty value instead of the text
     * "null".
     */
    public String buildParams(String name, String description, List<UserProfile> members) {
        return getApiV2Url()
                .append("/leaderboards?name=").append(LeaderboardJson.encode(name))
                .append("&description=").append(LeaderboardJson.encode(description))
                .append("&userIds=").append(LeaderboardJson.encode(LeaderboardJson.joinUserIds(members)))
                .toString();
    }

    @Override
    protected PersonalLeaderboard parseResponse(NetworkResponse response) {
        // Gson maps the body onto PersonalLeaderboard, and fields missing from the JSON keep their
        // defaults.
        return LeaderboardJson.parseLeaderboard(TextRequest.decodeResponse(response));
    }
}
