/*
 * Sends the capabilities GET request and hands the caller's callback to it, so the result arrives
 * as a string-to-string map through ResponseCallback.
 */
package com.melriro.telematics.preferences.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest.ResponseCallback;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.preferences.request.GetCapabilitiesRequest;

import java.util.Map;

/*
 * This data provider retrieves capabilities from remote server.
 */
public class CapabilitiesProvider extends BaseProvider {

    public CapabilitiesProvider(Context context) {
        super(context);
    }

    public void fetchCapabilities(ResponseCallback<Map<String, String>> callback) {

        GetCapabilitiesRequest request = new GetCapabilitiesRequest(mContext);
        request.sendGetRequest(0, request.buildUrl(), callback);

        // The request is kept in mRequestList, inherited from BaseProvider, after it is sent.
        mRequestList.add(request);
    }

}
