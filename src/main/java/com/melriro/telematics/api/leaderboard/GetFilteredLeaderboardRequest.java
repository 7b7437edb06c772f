/*
 * Builds the URL for one user's view of the public leaderboard, ranked by a key and narrowed by
 * whichever filter fields are set, and parses the reply into LeaderboardData. Text criteria pass
 * through appendParam, which drops null or empty values and encodes the rest. Ages are appended as
 * bare numbers.
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.network.TextRequest;

/**
 * GET {apiV2}/users/{userId}/leaderboard?key={key}[&make=][&model=][&location=][&minAge=][&maxAge=
 * ][&gender=]: the public leaderboard, narrowed by the filter's set criteria (a null filter
 * narrows nothing). The reply is one leaderboard with its entries.
 */
public class GetFilteredLeaderboardRequest extends ApiRequest<LeaderboardData> {

    public GetFilteredLeaderboardRequest(Context context) {
        super(context);
    }

    /**
     * The key is always present and encoded, while userId is appended raw and so must already be
     * URL-safe. Example: key "score" with make "VW" and ages 18 and 0 gives
     * ...leaderboard?key=score&make=VW&minAge=18, because a max age of 0 is left out.
     */
    public String buildParams(String userId, String leaderboardKey, LeaderboardFilter filter) {
        StringBuilder url = getApiV2Url()
                .append("/users/").append(userId)
                .append("/leaderboard?key=").append(LeaderboardJson.encode(leaderboardKey));
        if (filter != null) {
            appendParam(url, "make", filter.make);
            appendParam(url, "model", filter.model);
            appendParam(url, "location", filter.location);
            if (filter.age != null) {
                // Zero or negative ages count as unset, so a filter can bound only one side of the
                // range.
                if (filter.age.minAge > 0) {
                    url.append("&minAge=").append(filter.age.minAge);
                }
                if (filter.age.maxAge > 0) {
                    url.append("&maxAge=").append(filter.age.maxAge);
                }
            }
            // The gender holder is checked here because appendParam guards only the string value,
            // not the object that holds it.
            if (filter.gender != null) {
                appendParam(url, "gender", filter.gender.gender);
            }
        }
        return url.toString();
    }

    /**
     * Null or empty values are left out.
     */
    private static void appendParam(StringBuilder url, String key, String value) {
        if (value != null && !value.isEmpty()) {
            url.append("&").append(key).append("=").append(LeaderboardJson.encode(value));
        }
    }

    @Override
    protected LeaderboardData parseResponse(NetworkResponse response) {
        return LeaderboardJson.parseData(TextRequest.decodeResponse(response));
    }
}
