/*
 * Starts a system-message fetch: it builds a SystemMessageRequest with the inherited mContext,
 * sends it as a GET to the request's URL, and keeps the request in the inherited mRequestList.
 */
package com.melriro.telematics.data.systemMessage;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;

/**
 * Provides system messages
 *
 */
public class SystemMessageProvider extends BaseProvider {
	
	public SystemMessageProvider(Context context) {
		super(context);
	}
	
	public void fetchSystemMessage(ApiRequest.ResponseCallback<SystemMessage> callback) {
		SystemMessageRequest systemMessageRequest = new SystemMessageRequest(mContext);
		systemMessageRequest.sendGetRequest(0, systemMessageRequest.buildUrl(), callback);
		mRequestList.add(systemMessageRequest);
	}

}
