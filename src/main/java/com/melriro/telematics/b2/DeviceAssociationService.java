/*
 * Calls the v2 users/devices/associations endpoint of the API through NetworkUtils and the
 * HttpRequest base. fetchAssociations GETs the list for one user device, and findAssociation scans
 * it for a vehicle match. createAssociation POSTs a JSON body, updateLastConnectionDate POSTs a
 * form action, and each parses the reply into a DeviceAssociation. URLs use the SessionManager
 * user id, except updateLastConnectionDate, which takes the ids stored in the association.
 */
package com.melriro.telematics.b2;

import android.content.Context;
import android.util.Pair;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAssociationService extends HttpRequest {

    private List<DeviceAssociation> fetchAssociations(final Context context, final String userDeviceIdentifier)
            throws ServiceException, JSONException {
        // A null response, as NetworkUtils.httpGet returns it, becomes a ServiceException of type
        // OTHER before any parsing.
        String response = NetworkUtils.httpGet(NetworkUtils.getBaseUrl(context)
                        + "api/v2/users/"
                        + SessionManager.getUserId(context) + "/devices/" + userDeviceIdentifier + "/associations",
                context);

        if (response == null) {
            throw new ServiceException(ServiceException.ErrorType.OTHER);
        }

        // The body must be a JSON array, or the JSONArray constructor throws JSONException; an
        // empty array gives an empty list.
        JSONArray associationsJson = new JSONArray(response);
        List<DeviceAssociation> associations = new ArrayList<>();

        for (int i = 0; i < associationsJson.length(); i++) {
            associations.add(new DeviceAssociation(associationsJson.getJSONObject(i)));
        }

        return associations;
    }

    public DeviceAssociation createAssociation(final Context context, final String userDeviceIdentifier, final String vehicleId,
                                             final String vehicleDeviceIdentifier) throws JSONException {
        String url = NetworkUtils.getBaseUrl(context)
                + "api/v2/users/"
                + SessionManager.getUserId(context) + "/devices/" + userDeviceIdentifier + "/associations";

        JSONObject body = new JSONObject();
        // The same session user id goes into both the URL path and the body.
        body.put("userId", SessionManager.getUserId(context));
        body.put("userDeviceIdentifier", userDeviceIdentifier);
        body.put("vehicleId", vehicleId);
        body.put("vehicleDeviceIdentifier", vehicleDeviceIdentifier);
        // An enum's toString gives its constant name, so the body carries the same string that
        // DeviceAssociation's valueOf accepts.
        body.put("type", DeviceAssociation.DeviceAssociationType.MOBILE_BLUETOOTH_OBD.toString());

        String response = postBody(context, url, body.toString());

        return new DeviceAssociation(new JSONObject(response));
    }

    public DeviceAssociation findAssociation(final Context context, final String userDeviceIdentifier, String vehicleId,
                                             String vehicleDeviceIdentifier) throws ServiceException, JSONException {
        // Returns the first association whose vehicle id and vehicle device identifier both equal
        // the arguments. A null argument never matches, since equals(null) is false.
        List<DeviceAssociation> associations = fetchAssociations(context, userDeviceIdentifier);

        for (DeviceAssociation association : associations) {
            if (association.vehicleId.equals(vehicleId) &&
                    association.vehicleDeviceIdentifier.equals(vehicleDeviceIdentifier)) {
                return association;
            }
        }

        // Reached when nothing matches, including when the list is empty.
        throw new ServiceException(ServiceException.ErrorType.RESOURCE_NOT_FOUND);

    }

    /**
     * Updates the last connection date of the user-device association
     * @param deviceAssociation user-device association to update
     * @return updated user-device association
     */
    public DeviceAssociation updateLastConnectionDate(final Context context,
                                                    final DeviceAssociation deviceAssociation) throws JSONException {
        // The path uses the association's own userId, userDeviceIdentifier and associationId
        // rather than the session, so these must have parsed.
        String url = NetworkUtils.getBaseUrl(context)
                + "api/v2/users/" + deviceAssociation.userId + "/devices/"
                + deviceAssociation.userDeviceIdentifier + "/associations/" + deviceAssociation.associationId;

        // The form carries a single action=updateLastConnectionDate field.
        String response = postForm(context, url, new Pair[]{
                Pair.create("action", "updateLastConnectionDate")
        });

        return new DeviceAssociation(new JSONObject(response));
    }
}
