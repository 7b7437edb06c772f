/*
 * Wraps the user settings endpoints. fetchSettings sends a GET whose response parses into
 * Settings. uploadSetting sends one key-value pair per request, and its callback carries no
 * result. Both build a new request per call and keep it in the inherited mRequestList.
 */
package com.melriro.telematics.preferences.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest.ResponseCallback;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.preferences.model.Settings;
import com.melriro.telematics.preferences.request.GetRemoteSettingsRequest;
import com.melriro.telematics.preferences.request.PostRemoteSettingsRequest;

/*
 * This data provider retrieves preferences from remote server and uploads them to it.
 */
public class RemoteSettingsProvider extends BaseProvider {

    public RemoteSettingsProvider(Context context) {
        super(context);
    }

    public void fetchSettings(ResponseCallback<Settings> callback) {

        GetRemoteSettingsRequest request = new GetRemoteSettingsRequest(mContext);
        request.sendGetRequest(0, request.buildUrl(), callback);

        mRequestList.add(request);
    }

    /**
     * key is the JSON name from Settings.getRemoteKey and value the String.valueOf form from
     * RemoteSettingsManager.uploadSetting; both are passed into buildUrl. A 204 reply reaches the
     * callback's onError, which RemoteSettingsManager treats as success.
     */
    public void uploadSetting(String key, String value, ResponseCallback<Void> callback) {
        PostRemoteSettingsRequest request = new PostRemoteSettingsRequest(mContext);
        request.sendGetRequestWithAuthRetry(1, request.buildUrl(key, value), callback,false);

        mRequestList.add(request);
    }

}
