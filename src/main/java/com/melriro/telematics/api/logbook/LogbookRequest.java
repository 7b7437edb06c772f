package com.melriro.telematics.api.logbook;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.InviteItem;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.model.LogbookItem;
import com.melriro.telematics.logbook.model.TripItem;
import com.melriro.telematics.network.TextRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a vehicle's logbook:
 * GET {apiV2}/vehicles/{vehicleId}/logbook?offset=&limit=[&purpose=][&transportMode=][&startDate=][&endDate=]
 * (dates in epoch milliseconds). The reply is {"total", "limit", "offset", "data": [...]} where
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
     * Trips become TripItems holding the TripScore parsed from the row, invitations become
     * InviteItems. A body that is not a JSON object gives null.
     */
    @Override
    protected LogbookData parseResponse(NetworkResponse response) {
        Gson gson = new Gson();
        try {
            JsonObject body = gson.fromJson(TextRequest.decodeResponse(response), JsonObject.class);
            if (body == null) {
                return null;
            }
            LogbookData data = gson.fromJson(body, LogbookData.class);
            List<LogbookItem> rows = new ArrayList<>();
            JsonArray array = body.has("data") && body.get("data").isJsonArray()
                    ? body.getAsJsonArray("data") : new JsonArray();
            for (JsonElement row : array) {
                if (!row.isJsonObject()) {
                    continue;
                }
                if (row.getAsJsonObject().has("invite")) {
                    rows.add(gson.fromJson(row, InviteItem.class));
                } else {
                    TripItem item = new TripItem();
                    item.setTripScore(new TripScore(row.toString()));
                    rows.add(item);
                }
            }
            data.setDataList(rows);
            return data;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
