package com.melriro.telematics.api.logbook;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.InviteItem;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.model.LogbookItem;
import com.melriro.telematics.logbook.model.TripItem;
import com.melriro.telematics.network.TextRequest;

/**
 * One page of a vehicle's logbook:
 * GET {apiV2}/vehicles/{vehicleId}/logbook?offset=&limit=[&purpose=][&transportMode=][&startDate=][&endDate=]
 * (dates in epoch milliseconds). The reply is {"total", "limit", "offset", "dataList": [...]} where
 * each row is a trip object, or {"invite": {...}} for a pending invitation.
 */
public class LogbookRequest extends ApiRequest<LogbookData> {

    public LogbookRequest(Context context) {
        super(context);
    }

    public String buildUrl(String vehicleId, int offset, int count, LogbookFilter filter) {
        StringBuilder url = getApiV2Url()
                .append("/vehicles/").append(vehicleId)
                .append("/logbook?offset=").append(offset)
                .append("&limit=").append(count);
        if (filter != null) {
            if (filter.purpose != null) {
                url.append("&purpose=").append(filter.purpose);
            }
            if (filter.transportMode != null) {
                url.append("&transportMode=").append(filter.transportMode);
            }
            if (filter.from != null) {
                url.append("&startDate=").append(filter.from.getTime());
            }
            if (filter.to != null) {
                url.append("&endDate=").append(filter.to.getTime());
            }
        }
        return url.toString();
    }

    /**
     * Gson fills the page; each row of "dataList" becomes an InviteItem when it holds "invite",
     * else a TripItem holding the TripScore parsed from the row (LogbookItem itself is abstract).
     * A body that is not a JSON object gives null.
     */
    @Override
    protected LogbookData parseResponse(NetworkResponse response) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LogbookItem.class, (JsonDeserializer<LogbookItem>) (row, type, context) -> {
                    if (row.getAsJsonObject().has("invite")) {
                        return context.deserialize(row, InviteItem.class);
                    }
                    TripItem item = new TripItem();
                    item.setTripScore(new TripScore(row.toString()));
                    return item;
                })
                .create();
        try {
            return gson.fromJson(TextRequest.decodeResponse(response), LogbookData.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
