package com.melriro.telematics.logbook.provider;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.LogbookData;

/**
 * Paging is by entry offset and count. Results or errors arrive on the callback.
 */
public interface LogbookApi {

    /**
     * fetch recent logbook data for vehicle from the start
     */
    void fetchRecent(String vehicleId, int count, LogbookFilter filter, ApiRequest.ResponseCallback<LogbookData> callback);

	/**
	 * Tries to fetch a certain page of the logbook data starting with start index
	 * @param vehicleId The id of the vehicle
	 * @param startIndex The position of the first entry
	 * @param requestCount The number of requested entries
	 * @param filter The filter type
	 * @param callback Callback where the result is received or an error
	 */
    void fetchPage(String vehicleId, int startIndex, int requestCount, LogbookFilter filter, ApiRequest.ResponseCallback<LogbookData> callback);

    /**
     * LogbookProvider gets this from BaseProvider and does not define it itself.
     */
    void cancelRequests();

}
