/*
 * Sends logbook GET requests through a fresh LogbookRequest each time and adds each one to the
 * request list inherited from BaseProvider. fetchRecent is fetchPage with a start index of 0. Both
 * build the URL from vehicle id, start index, count and filter, and hand the caller's callback to
 * the request for the LogbookData response.
 */
package com.melriro.telematics.logbook.provider;

import android.content.Context;

import com.melriro.telematics.api.logbook.LogbookRequest;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.LogbookData;

public class LogbookProvider extends BaseProvider implements LogbookApi {
    public LogbookProvider(Context context) {
        super(context);
    }

    @Override
    public void fetchRecent(String vehicleId, int count, LogbookFilter filter, ApiRequest.ResponseCallback<LogbookData> callback) {
        LogbookRequest request = new LogbookRequest(mContext);
        request.sendGetRequest(0, request.buildUrl(vehicleId, 0, count, filter), callback);
        mRequestList.add(request);
    }

    @Override
    public void fetchPage(String vehicleId, int startIndex, int count, LogbookFilter filter, ApiRequest.ResponseCallback<LogbookData> callback) {
        LogbookRequest request = new LogbookRequest(mContext);
        request.sendGetRequest(0, request.buildUrl(vehicleId, startIndex, count, filter), callback);
        mRequestList.add(request);
    }
}
