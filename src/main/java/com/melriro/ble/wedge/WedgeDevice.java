/*
 * Describes a wedge BLE device as a BleDeviceInfo with its own config type and a feature list
 * holding only IMPACT_DETECTION. Each device also owns a WedgeData holder seeded with the battery
 * level it was built with. Factory.create turns null name, firmware version and vehicle ID into
 * empty strings and always leaves the battery level null.
 */
package com.melriro.ble.wedge;

import android.bluetooth.BluetoothDevice;

import com.melriro.ble.BleDeviceInfo;
import com.melriro.ble.wedge.data.WedgeData;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WedgeDevice extends BleDeviceInfo {

    /**
     * The marker constructor only delegates to the private one, so this is the single Factory made
     * here.
     */
    public static final Factory FACTORY = new Factory(null);
    private final WedgeData data;

    public WedgeData getData() {
        return this.data;
    }

    public WedgeDevice(String name, String address, String info, String vehicleId, Integer batteryLevel, boolean connected, BluetoothDevice bluetoothDevice) {
        super(name, address, new WedgeDevice.WedgeDeviceConfig(), CollectionsKt.listOf(FeatureType.IMPACT_DETECTION), info, vehicleId, batteryLevel, connected, bluetoothDevice);
        // Mask 7 sets bits 1, 2 and 4, so serial, firmware version and battery level all start
        // null before the battery level is set on the next line.
        data = new WedgeData(null, null, null, 7, null);
        data.setBatteryLevel(batteryLevel);
    }

    public static final class WedgeDeviceConfig extends BleDeviceInfo.DeviceType {

    }

    public static final class Factory {
        private Factory() {
        }

        public final WedgeDevice create(String name, String address, String firmwareVersion, String vehicleId, boolean connected, BluetoothDevice bluetoothDevice) {
            // The firmware version goes into the info argument, and the battery level is always
            // null for devices made this way.
            return new WedgeDevice(name != null ? name : "", address, firmwareVersion != null ? firmwareVersion : "", vehicleId != null ? vehicleId : "", null, connected, bluetoothDevice);
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
