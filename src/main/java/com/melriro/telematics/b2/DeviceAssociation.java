/*
 * Parses one device-association JSON object into five string fields: association id, user id, user
 * device identifier, vehicle id and vehicle device identifier. Type and both connection dates must
 * be present and parseable but are not stored. A JSONException is logged, and every field from the
 * failing key onward stays null. An unknown type string makes valueOf throw
 * IllegalArgumentException, which is not caught here.
 */
package com.melriro.telematics.b2;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAssociation {

    private static final String TAG = "a";

    String associationId;
    String userId;
    String userDeviceIdentifier;
    String vehicleId;
    String vehicleDeviceIdentifier;

    enum DeviceAssociationType {
        MOBILE_BLUETOOTH_OBD
    }

    public DeviceAssociation(JSONObject jsonObject) {
        try {
            associationId = jsonObject.getString("deviceAssociationId");
            userId = jsonObject.getString("userId");
            userDeviceIdentifier = jsonObject.getString("userDeviceIdentifier");
            vehicleId = jsonObject.getString("vehicleId");
            vehicleDeviceIdentifier = jsonObject.getString("vehicleDeviceIdentifier");
            // Type and connection dates are parsed for validation only
            DeviceAssociationType.valueOf(jsonObject.getString("type"));
            new Date(jsonObject.getLong("firstConnectionDate"));
            new Date(jsonObject.getLong("lastConnectionDate"));
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse string into JSON");
        }

    }
}
