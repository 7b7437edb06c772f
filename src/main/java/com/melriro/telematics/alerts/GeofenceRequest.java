/*
 * Turns geofence calls into GET URLs and parses the replies. Each builder packs its arguments into
 * a JSON object, percent-encodes the whole object with Uri.encode, and appends it as the zoneData
 * query parameter of the zone service path on the base from getApiUrl. parseResponse maps the
 * reply body onto a Geofence with Gson.
 */
package com.melriro.telematics.alerts;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceRequest extends ApiRequest<Geofence> {

    private static final String TAG = "Geofence";

    public GeofenceRequest(Context context) {
        super(context);
    }

    public String buildCreateUrl(String action, String appId, String targetType, String targetId, String uId,
                                 Float zoomLevel, Double lat1, Double lng1, Double lat2, Double lng2, String portalId) {
        // A failure inside the try leaves the payload partly filled and still sends it; e.g. a
        // non-numeric or null targetId throws NumberFormatException after action, deploymentType
        // and targetType were put, so only those three go out.
        JSONObject jsonPayload = new JSONObject();
        try {
            // Construct the coordinates array
            JSONArray geoCenter = new JSONArray();
            JSONArray zoomApprox = new JSONArray();
            JSONArray geoCoordinates = new JSONArray();
            jsonPayload.put("action", action);
            jsonPayload.put("deploymentType", appId);
            jsonPayload.put("targetType", targetType);
            // Ids arrive as strings and are sent as JSON numbers.
            jsonPayload.put("targetId", Integer.parseInt(targetId));
            jsonPayload.put("userId", Integer.parseInt(uId));
            jsonPayload.put("zoomLevel", zoomLevel);
            // accountId is left out entirely when no portal id is given.
            if (portalId != null) {
                jsonPayload.put("accountId", portalId);
            }
            geoCenter.put(lat1);
            geoCenter.put(lng1);
            zoomApprox.put(lat2);
            zoomApprox.put(lng2);
            // coordinates becomes [[lat1, lng1], [lat2, lng2]]: the center first, then the edge
            // point due north that the activity passes.
            geoCoordinates.put(geoCenter); // center
            geoCoordinates.put(zoomApprox); // second point
            jsonPayload.put("coordinates", geoCoordinates);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        StringBuilder urlPath = getApiUrl();
        urlPath.append("/service/zoneservice.do?zoneData=");
        // The JSON text is percent-encoded, so braces, quotes, commas and colons are escaped, e.g.
        // { becomes %7B and a double quote becomes %22.
        urlPath.append(Uri.encode(jsonPayload.toString()));
        return urlPath.toString();
    }

    public String buildGetUrl(String action, String appId, String targetType, String targetId, String uId,
                              String portalId) {
        JSONObject jsonPayload = new JSONObject();
        try {
            jsonPayload.put("action", action);
            jsonPayload.put("deploymentType", appId);
            jsonPayload.put("targetType", targetType);
            jsonPayload.put("targetId", Integer.parseInt(targetId));
            jsonPayload.put("userId", Integer.parseInt(uId));
            if (portalId != null) {
                jsonPayload.put("accountId", portalId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        StringBuilder urlPath = getApiUrl();
        urlPath.append("/service/zoneservice.do?zoneData=");
        urlPath.append(Uri.encode(jsonPayload.toString()));
        return urlPath.toString();
    }

    @Override
    protected Geofence parseResponse(NetworkResponse response) {
        Gson gson = new Gson();
        JSONObject jsonObject;
        try {
            // The body is first parsed into a JSONObject, so a reply that is not a JSON object
            // fails here, is logged with its raw text, and the method returns null.
            jsonObject = new JSONObject(TextRequest.decodeResponse(response));
            // Gson maps the re-serialised object onto Geofence by field name.
            return gson.fromJson(jsonObject.toString(), Geofence.class);
        } catch (JSONException e1) {
            Log.e(TAG, "Unable to parse settings response.\n\"" + TextRequest.decodeResponse(response) + "\"");
        }
        return null;
    }
}
