/*
 * Fetches the vehicle make catalog from the v2 "/vehicles?view=models" URL and parses the decoded
 * text into VehicleMake entries. parseResponse delegates to parseMakes and keeps an empty list
 * only when a RuntimeException escapes.
 */
package com.melriro.telematics.data.carriage.vehicles.catalog;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.carriage.VehicleMake;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.utils.ServiceException;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleModelsRequest extends ApiRequest<List<VehicleMake>> {

    public VehicleModelsRequest(Context context) {
        super(context);
    }

    public String buildUrl() {
        return getApiV2Url()
                .append("/vehicles?view=models")
                .toString();
    }

    /**
     * Treats each top-level key as a make and its array as the model names, and uppercases both.
     * Example: {"ford":["ka","focus"]} gives FORD with [KA, FOCUS]. Any value that is not an
     * array, or a body that is not a JSON object, returns null for the whole result. Makes come
     * out in the order the object yields its keys.
     */
    public ArrayList<VehicleMake> parseMakes(String jsonStr) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            final ArrayList<VehicleMake> result = new ArrayList<>();
            final Iterator<String> keysIterator = jsonObject.keys();
            for (; keysIterator.hasNext(); ) {
                final String key = keysIterator.next();
                try {
                    final JSONArray models = jsonObject.getJSONArray(key);
                    final List<String> modelsList = new ArrayList<>();
                    for (int j = 0; j < models.length(); j++) {
                        // toUpperCase uses the default locale, so the casing of the names can
                        // depend on the device settings.
                        modelsList.add(models.getString(j).toUpperCase());
                    }
                    result.add(new VehicleMake(key.toUpperCase(), modelsList));
                } catch (JSONException jsonEx) {
                    return null;
                }
            }
            return result;
        } catch (JSONException jsonException) {
            return null;
        }
    }

    @Override
    protected List<VehicleMake> parseResponse(NetworkResponse response) {
        // The empty list survives only if a RuntimeException is thrown. A null from parseMakes is
        // returned as null.
        List<VehicleMake> result = new ArrayList<>(0);
        try {
            result = parseMakes(TextRequest.decodeResponse(response));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }
}
