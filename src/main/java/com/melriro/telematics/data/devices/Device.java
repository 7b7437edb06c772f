package com.melriro.telematics.data.devices;

import org.json.JSONObject;

/**
 * A phone or OBD device of the user as the backend lists it:
 * {"deviceId", "isPrimary", "activeForDataCollection", "deviceType"}.
 */
public class Device {
    /** Whether this is the user's primary (recording) device; null when the server did not say. */
    public Boolean isPrimary;
    public boolean activeForDataCollection;
    private final String deviceId;
    private final String deviceType;

    public Device(JSONObject json) {
        deviceId = json.optString("deviceId", json.optString("identifier", null));
        deviceType = json.optString("deviceType", null);
        isPrimary = json.has("isPrimary") && !json.isNull("isPrimary") ? json.optBoolean("isPrimary") : null;
        activeForDataCollection = json.optBoolean("activeForDataCollection", false);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
