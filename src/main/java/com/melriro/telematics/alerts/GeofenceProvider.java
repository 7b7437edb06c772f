/*
 * Sends the three geofence calls (create, get by target and update), each through a fresh
 * GeofenceRequest that builds the URL and delivers the parsed Geofence to the caller's callback.
 * Every request is also added to the inherited mRequestList.
 */
package com.melriro.telematics.alerts;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;

public class GeofenceProvider extends BaseProvider {

    public GeofenceProvider(Context context) {
        super(context);
    }

    /**
     * Passes its arguments through unchanged; the zero-coordinate checks happen in the activity,
     * not here.
     */
    public void createGeofence(String action, String appId, String targetType, String targetId, String userId,
                               Float zoomLevel, Double lat1, Double lng1, Double lat2, Double lng2, String portalId,
                               ApiRequest.ResponseCallback<Geofence> callback) {
        GeofenceRequest request = new GeofenceRequest(mContext);
        request.sendGetRequest(1, request.buildCreateUrl(action, appId, targetType, targetId, userId, zoomLevel,
                lat1, lng1, lat2, lng2, portalId), callback);
        mRequestList.add(request);
    }

    public void getGeofenceByTarget(String action, String appId, String targetType, String targetId, String userId,
                                    String portalId, ApiRequest.ResponseCallback<Geofence> callback) {
        GeofenceRequest request = new GeofenceRequest(mContext);
        // The get payload carries no zoom or coordinates, only the target, the user and an
        // optional account.
        request.sendGetRequest(1, request.buildGetUrl(action, appId, targetType, targetId, userId, portalId), callback);
        mRequestList.add(request);
    }

    /**
     * Builds its URL with buildCreateUrl, as create does; the action string placed in the payload
     * is what separates an update from a create.
     */
    public void updateGeofence(String action, String appId, String targetType, String targetId, String userId,
                               Float zoomLevel, Double lat1, Double lng1, Double lat2, Double lng2, String portalId,
                               ApiRequest.ResponseCallback<Geofence> callback) {
            GeofenceRequest request = new GeofenceRequest(mContext);
            request.sendGetRequest(1, request.buildCreateUrl(action, appId, targetType, targetId, userId, zoomLevel,
                    lat1, lng1, lat2, lng2, portalId), callback);
            mRequestList.add(request);
    }
}
