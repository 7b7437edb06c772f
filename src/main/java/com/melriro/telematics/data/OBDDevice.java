/*
 * Represents an OBD device built from JSON or a Parcel, holding an identifier, a serial number and
 * a SIM or Bluetooth type, plus runtime state (MAC address, connected flag, last connected date)
 * set through setters. The device-type strings "SIM_OBD" and "BLUETOOTH_OBD" map to the enum, and
 * any other string becomes SIM. Only the identifier, serial number and type travel through a
 * parcel, so the runtime state is empty after unparceling. findLastConnectedDate looks up this
 * device's serial number in the adapter map from OBDManager. equals compares identifier, serial
 * number, type and MAC address.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.bluetoothOBD.OBDManager;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an OBD device associated with a driver.
 */
public class OBDDevice implements Serializable, Parcelable {
    private static final String     TAG = OBDDevice.class.getSimpleName();
    private String                  identifier;
    private String                  serialNumber;
    private String                  macAddress;
    private boolean                 isConnected;
    private Date                    lastConnectedDate;
    private Type                    type;

    public static final Parcelable.Creator<OBDDevice> CREATOR = new Parcelable.Creator<OBDDevice>() {
        public OBDDevice createFromParcel(Parcel in) {
            return new OBDDevice(in);
        }

        public OBDDevice[] newArray(int size) {
            return new OBDDevice[size];
        }
    };

    /**
     * Generate a device from a JSONObject instance.
     *
     * @param obdJSON JSON description of the device.
     * @throws JSONException exception generated
     *      when the json object does not have the required fields.
     */
    public OBDDevice(JSONObject obdJSON) throws JSONException {
        // Each getString throws JSONException when its key is missing, so all three keys are
        // required.
        identifier = obdJSON.getString("identifier");
        serialNumber = obdJSON.getString("serialNumber");
        String str = obdJSON.getString("deviceType");
        if (str.equals("SIM_OBD")) {
            type = Type.SIM;
        } else if (str.equals("BLUETOOTH_OBD")) {
            type = Type.BLUETOOTH;
        } else {
            // Unknown device types default to SIM.
            type = Type.SIM;
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public Date getLastConnectedDate() {
        return lastConnectedDate;
    }

    /**
     * Return the MAC Address associated with this device.
     *
     * @return macAddress
     */
    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * The date comes from the adapter map entry keyed by this device's serial number, not from
     * this instance's own field; it returns null when no adapter matches.
     */
    public Date findLastConnectedDate(Context context) {
        Map<String, OBDDevice> adapters = OBDManager.getAdapters(context);
        OBDDevice dvc = adapters.get(getSerialNumber());
        if (dvc == null) {
            return null;
        } else {
            return dvc.getLastConnectedDate();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OBDDevice)) {
            return false;
        } else {
            OBDDevice obdObject = (OBDDevice) o;
            // Each field comparison is null-safe: two null values count as equal.
            boolean equals = (identifier == null ? obdObject.getIdentifier() == null : identifier.equals(obdObject
                    .getIdentifier()));
            equals = equals && (serialNumber == null ? obdObject.getSerialNumber() == null : serialNumber.equals(obdObject
                    .getSerialNumber()));
            equals = equals && (type == null ? obdObject.getType() == null : type.equals(obdObject.getType()));
            equals = equals && (macAddress == null ? obdObject.getMacAddress() == null : macAddress.equals(obdObject
                    .getMacAddress()));
            return equals;
        }
    }

    /**
     * Return the device type.
     */
    public Type getType() {
        return type;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    @Override
    public int hashCode() {
        // This agrees with equals, because equal devices always share a serial number.
        return this.serialNumber.hashCode();
    }

    public void setLastConnectedDate(Date lastConnectedDate) {
        this.lastConnectedDate = lastConnectedDate;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        out.writeString(serialNumber);
        // Both constructors always assign a type, so the switch covers every value; the string
        // form matches what the constructors parse.
        switch (type) {
        case SIM:
            out.writeString("SIM_OBD");
            break;
        case BLUETOOTH:
            out.writeString("BLUETOOTH_OBD");
            break;
        }
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    public OBDDevice(Parcel parcel) {
        identifier = parcel.readString();
        serialNumber = parcel.readString();
        String str = parcel.readString();
        if (str.equals("SIM_OBD")) {
            type = Type.SIM;
        } else if (str.equals("BLUETOOTH_OBD")) {
            type = Type.BLUETOOTH;
        } else {
            // Unknown device types default to SIM.
            type = Type.SIM;
        }
    }

    public static enum Type {
        BLUETOOTH, SIM;
    }
}
