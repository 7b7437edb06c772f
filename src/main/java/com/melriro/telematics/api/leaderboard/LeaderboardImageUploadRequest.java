/*
 * Sends a personal leaderboard's fields and a JPEG image as one multipart form in the background,
 * then hands the parsed leaderboard to a callback. The constructor captures every value. buildUrl
 * and buildForm turn those values into the target URL and the form fields on the worker thread,
 * and onPostExecute parses the reply on the main thread. A failed upload, a null body and
 * unparseable JSON all reach the callback the same way, as onError(0, null, null).
 */
package com.melriro.telematics.api.leaderboard;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.JsonParseException;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates (id -1) or updates a personal leaderboard together with its image, as one multipart
 * POST to {apiV2}/leaderboards or {apiV2}/leaderboards/{id}. The form carries name, description
 * and userIds (comma-separated) when they are set, and the image under "imageFile". The reply is
 * the leaderboard; the callback runs on the main thread.
 */
public class LeaderboardImageUploadRequest extends AsyncTask<Void, Void, String> {

    private static final String FILE_KEY = "imageFile";
    private static final String CONTENT_TYPE = "image/jpeg";

    private final Context context;
    private final String name;
    private final int leaderboardId;
    private final String description;
    private final List<String> userIds;
    private final File image;
    private final ApiRequest.ResponseCallback<PersonalLeaderboard> callback;

    public LeaderboardImageUploadRequest(Context context, String name, int leaderboardId, String description,
                                         List<String> userIds, File image,
                                         ApiRequest.ResponseCallback<PersonalLeaderboard> callback) {
        // The application context is kept so the task holds no reference to a shorter-lived
        // context, such as an Activity, while the upload runs.
        this.context = context.getApplicationContext();
        this.name = name;
        this.leaderboardId = leaderboardId;
        this.description = description;
        this.userIds = userIds;
        this.image = image;
        this.callback = callback;
    }

    String buildUrl() {
        StringBuilder url = ApiRequest.buildApiV2Url(context).append("/leaderboards");
        // -1 marks a new leaderboard. Id 12 posts to .../leaderboards/12, while id -1 posts to
        // .../leaderboards.
        if (leaderboardId != -1) {
            url.append("/").append(leaderboardId);
        }
        return url.toString();
    }

    @SuppressWarnings("unchecked")
    Pair<String, String>[] buildForm() {
        List<Pair<String, String>> fields = new ArrayList<>();
        // Null fields are left out of the form, but an empty string is still sent as an empty
        // field.
        if (name != null) {
            fields.add(Pair.create("name", name));
        }
        if (description != null) {
            fields.add(Pair.create("description", description));
        }
        if (userIds != null) {
            // Ids are joined with commas, so ["4", "9"] becomes "4,9". An empty list still sends
            // userIds with an empty value.
            fields.add(Pair.create("userIds", String.join(",", userIds)));
        }
        // The unchecked warning comes from creating a raw Pair array, because Java cannot create a
        // generic array directly.
        return fields.toArray(new Pair[0]);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // null when the upload failed
        return HttpRequest.postMultipart(context, buildUrl(), buildForm(), FILE_KEY, CONTENT_TYPE, image);
    }

    @Override
    protected void onPostExecute(String body) {
        // With no callback, the reply is not parsed at all.
        if (callback == null) {
            return;
        }
        PersonalLeaderboard leaderboard = null;
        if (body != null) {
            try {
                leaderboard = LeaderboardJson.parseLeaderboard(body);
            } catch (JsonParseException e) {
                leaderboard = null;
            }
        }
        if (leaderboard != null) {
            callback.onSuccess(leaderboard);
        } else {
            // The error carries code 0 and no details, so the callback cannot tell a transport
            // failure from an unreadable reply.
            callback.onError(0, null, null);
        }
    }
}
