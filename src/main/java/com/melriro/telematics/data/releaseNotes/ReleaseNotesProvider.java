/*
 * Starts a GET request for the latest Android release notes and reports the parsed ReleaseNotes
 * through the caller's callback. It also records the request in the list inherited from
 * BaseProvider.
 */
package com.melriro.telematics.data.releaseNotes;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;

public class ReleaseNotesProvider extends BaseProvider {

    public ReleaseNotesProvider(Context context) {
        super(context);
    }

    public void fetchReleaseNotes(ApiRequest.ResponseCallback<ReleaseNotes> callback) {
        ReleaseNotesRequest releaseNotesRequest  = new ReleaseNotesRequest(mContext);
        releaseNotesRequest.sendGetRequest(0, releaseNotesRequest.buildReleaseUrl(), callback);
        mRequestList.add(releaseNotesRequest);
    }
}
