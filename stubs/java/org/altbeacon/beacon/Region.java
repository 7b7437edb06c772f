package org.altbeacon.beacon;

/**
 * Stand-in for AltBeacon's Region (org.altbeacon:android-beacon-library, not served here): a
 * region named by an id and matched by the beacon's Bluetooth address. The app reads the address
 * through the shrunk name b().
 */
public class Region {
    private final String uniqueId;
    private final String bluetoothAddress;

    public Region(String uniqueId, String bluetoothAddress) {
        this.uniqueId = uniqueId;
        this.bluetoothAddress = bluetoothAddress;
    }

    /** The Bluetooth address of the beacon this region matches (getBluetoothAddress). */
    public String b() {
        return bluetoothAddress;
    }
}
