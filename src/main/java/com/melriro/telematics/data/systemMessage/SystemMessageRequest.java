/*
 * Requests the system message from the API v2 base URL plus /system/message and turns the decoded
 * response text into a SystemMessage.
 */
package com.melriro.telematics.data.systemMessage;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

public class SystemMessageRequest extends ApiRequest<SystemMessage> {
	
	private static final String logTag = "a";

    /**
     * Basic Request to get system messages
     * @param context base context
     */
    SystemMessageRequest(Context context){
        super(context);
    }

    public String buildUrl() {
        StringBuilder sb = getApiV2Url();
        sb.append("/system/message");
        return sb.toString();
    }

    @Override
    protected SystemMessage parseResponse(NetworkResponse response) {
    	// A decode or parse error is only logged and the object is still returned, so the callback
    	// can receive a SystemMessage whose message and timestamp are null.
    	SystemMessage message = new SystemMessage(); 	
    		try {
				message.parse(TextRequest.decodeResponse(response));
			} catch (Exception e) {
				Log.e(logTag,"Error creating system message",e);
			}
    	return message;
    }

}
