package com.melriro.ble;

import no.nordicsemi.android.support.v18.scanner.j_2;

/**
 * All state lives in static fields, so every caller shares one scanner, callback and capability.
 */
public final class BleScannerManager {

    private static no.nordicsemi.android.support.v18.scanner.a scanner;
    private static j_2 scanCallback;
    private static Capability capability;
    public static final BleScannerManager INSTANCE = new BleScannerManager();

    private BleScannerManager() {}

    /**
     * Does nothing unless a callback is set, so a repeat call does not run the capability again.
     * If stopping throws, the exception is only printed and scanCallback stays set, so a later
     * call tries again.
     */
    public final void stopScanning() {
        j_2 callback = scanCallback;
        if (callback != null) {
            try {
                no.nordicsemi.android.support.v18.scanner.a currentScanner = scanner;
                if (currentScanner != null) {
                    currentScanner.g(callback);
                }
                scanCallback = null;
                Capability currentCapability = capability;
                if (currentCapability != null) {
                    // Runs even when no scanner is set.
                    currentCapability.perform();
                }
                capability = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
