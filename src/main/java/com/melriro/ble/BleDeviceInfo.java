/*
 * Describes a discovered BLE device by name, address, type and platform handle, with an enabled
 * flag that can be toggled after creation.
 */
package com.melriro.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public class BleDeviceInfo {
    private String name;
    private String address;
    private DeviceType type;
    private BluetoothDevice device;
    /**
     * The only field with a setter; the others are fixed once constructed.
     */
    private boolean enabled;

    public BleDeviceInfo(String name, String address, DeviceType type, List<? extends FeatureType> capabilities,
            String info, String vehicleId, Integer batteryLevel, boolean enabled, BluetoothDevice device) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.device = device;
        this.enabled = enabled;
    }

    public final String getAddress() {
        return address;
    }

    public final String getName() {
        return name;
    }

    public final DeviceType getType() {
        return type;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Capabilities a device may offer; the constructor accepts a list of them.
     */
    public enum FeatureType {
        IMPACT_DETECTION
    }

    /** Base type for the kinds of supported devices. */
    public abstract static class DeviceType {}

}
