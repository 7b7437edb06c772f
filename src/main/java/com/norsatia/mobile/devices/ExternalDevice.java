/*
 * Mutable record for one external device, identified by its address. It holds the name, type,
 * info, vehicle id, connection flag, battery level and firmware version. Setters for the
 * identifying fields return this so calls can be chained. ExternalDevices stores and restores
 * these fields through Gson.
 */
package com.norsatia.mobile.devices;

import app.text.TextUtils2;

public class ExternalDevice {
    private static final String LOG_TAG = "ExternalDevice";
    /**
     * There is no no-argument constructor, so Gson builds restored objects without running this
     * initialiser; ExternalDevices sets 100 again when the stored entry has no batteryLevel.
     */
    private int batteryLevel = 100;
    private String address;
    /**
     * Empty for devices made with the constructor; an entry restored by Gson without this field
     * keeps null here.
     */
    private String firmwareVersion = "";
    private String info;
    private boolean isConnected;
    private String name;
    private String type;
    private String vehicleId;

    public ExternalDevice(String name, String address, String type, String info, String vehicleId, boolean isConnected) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.info = info;
        this.vehicleId = vehicleId;
        this.isConnected = isConnected;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public String getType() {
        return this.type;
    }

    public String getInfo() {
        return this.info;
    }

    public String getVehicleId() {
        return this.vehicleId;
    }

    public ExternalDevice setName(String name) {
        this.name = name;
        return this;
    }

    public ExternalDevice setAddress(String address) {
        this.address = address;
        return this;
    }

    public ExternalDevice setType(String type) {
        this.type = type;
        return this;
    }

    public ExternalDevice setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
        return this;
    }

    public boolean isSameType(String type) {
        // Compares the type ignoring case.
        return TextUtils2.isSameTextIgnoreCase(this.type, type);
    }

    @Override
    public int hashCode() {
        // Uses only the address, matching how ExternalDevices keys its map; a null address throws
        // NullPointerException here.
        return this.address.hashCode();
    }

    public boolean isSameAddress(ExternalDevice device) {
        // Ignores case, unlike the ExternalDevices map, which matches addresses exactly; a null
        // argument gives false.
        return device != null && TextUtils2.isSameTextIgnoreCase(this.address, device.address);
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    public ExternalDevice setConnected(boolean connected) {
        this.isConnected = connected;
        return this;
    }

    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public String toString() {
        // Used in log lines; shows only name, address and vehicle id.
        return "ExternalDevice{" + this.name + " " + this.address + " " + this.vehicleId + '}';
    }
}
