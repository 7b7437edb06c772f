/*
 * Gives the release-notes endpoint URL and turns the server's response into a ReleaseNotes object.
 */
package com.melriro.telematics.data.releaseNotes;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.systemMessage.SystemMessageRequest;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

public class ReleaseNotesRequest extends ApiRequest<ReleaseNotes> {
    private static final String logTag = SystemMessageRequest.class.getSimpleName();

    ReleaseNotesRequest(Context context) {
        super(context);
    }

    public String buildReleaseUrl() {
        // Appends /system/androidLatestRelease to the API v2 base URL provided by ApiRequest.
        return getApiV2Url().append("/system/androidLatestRelease").toString();
    }

    @Override
    protected ReleaseNotes parseResponse(NetworkResponse response) {
        ReleaseNotes result = new ReleaseNotes();

        // Any decoding or parsing error is logged and a ReleaseNotes object is still returned. Its
        // fields may then be null, or only the version may be set, so callers must check them.
        try {
            result.loadFromJson(TextRequest.decodeResponse(response));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(logTag, "Error creating release notes: " + ex.getMessage(), ex);
        }
        return result;
    }

}
