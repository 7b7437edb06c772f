/*
 * Fetches a user's filtered invitation list and turns the JSON array reply into a list of Invite
 * objects. The caller sends the URL that buildUrl produces, and parseResponse runs on the reply.
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InvitationListRequest extends ApiRequest<List<Invite>> {

    public InvitationListRequest(Context context) {
        super(context);
    }

    /**
     * Each module adds its own type parameter: [leaderboard, vehicle] gives
     * .../users/42/invitations?filtered=true&type=leaderboard&type=vehicle, and an empty list
     * leaves only filtered=true.
     */
    public String buildUrl(String userId, List<String> modules) {
        StringBuilder moduleArg = new StringBuilder();
        for (String module : modules) {
            moduleArg.append("&type=")
                    .append(module);

        }
        return getApiV2Url()
                .append("/users/")
                .append(userId)
                .append("/invitations?filtered=true")
                .append(moduleArg)
                .toString();
    }

    @Override
    protected List<Invite> parseResponse(NetworkResponse response) {
        // Starting from an empty array means a malformed body yields an empty list instead of an
        // exception.
        Invite[] invites = new Invite[0];
        try {
            invites = new Gson().fromJson(TextRequest.decodeResponse(response), Invite[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return new ArrayList<>(Arrays.asList(invites));
    }

}
