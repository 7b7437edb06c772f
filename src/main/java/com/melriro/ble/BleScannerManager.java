/*
 * Singleton that ends an active scan, keeping the scanner, its callback and a Capability to run
 * afterwards in static fields shared by all callers.
 */
package com.melriro.ble;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;

public final class BleScannerManager {

    private static BluetoothLeScannerCompat scanner;
    private static ScanCallback scanCallback;
    private static Capability capability;
    public static final BleScannerManager INSTANCE = new BleScannerManager();

    private BleScannerManager() {}

    public final void stopScanning() {
        ScanCallback callback = scanCallback;
        // With no stored callback nothing runs, so repeat calls after a successful stop do
        // nothing.
        if (callback != null) {
            try {
                BluetoothLeScannerCompat currentScanner = scanner;
                if (currentScanner != null) {
                    currentScanner.stopScan(callback);
                }
                // If stopScan throws, these fields stay set and the capability does not run.
                scanCallback = null;
                Capability currentCapability = capability;
                if (currentCapability != null) {
                    currentCapability.perform();
                }
                capability = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
