/*
 * Sends a GET for rewards through RewardsRequest to the request's own URL with the caller's
 * callback, then adds the request to the inherited request list.
 */
package com.melriro.telematics.awards;

import android.content.Context;

import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ApiRequest;

public class RewardsProvider extends BaseProvider {
    public RewardsProvider(Context t) {
        super(t);
    }

    public void loadRewards(final ApiRequest.ResponseCallback<String> callback) {
        RewardsRequest request = new RewardsRequest(mContext);

        request.sendGetRequest(0, request.getUrl(), callback);
        mRequestList.add(request);
    }
}
