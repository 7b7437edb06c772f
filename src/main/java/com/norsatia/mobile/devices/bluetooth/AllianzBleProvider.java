/*
 * Finds, among a given set of devices, the first one that shows up in a filtered Bluetooth LE
 * scan, and reports it, or null, to a DeviceListener. verifyDevices builds one address filter per
 * device, starts the scan and, when a timeout is given, a timer. Whichever of a scan match, a scan
 * failure or the timer comes first calls stopScan and then the listener. stopScan clears the
 * shared scanner, scanCallback and verifyTimer fields, so later paths find nothing left to stop.
 * startScan only reports completion, while startScanSafely reaches the inherited scan.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.content.Context;

import app.text.log.Logger;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class AllianzBleProvider extends BluetoothLeProvider {
    private static final String TAG2 = AllianzBleProvider.class.getSimpleName();

    /**
     * Set by verifyDevices and cleared by stopScan; stopScan needs both this and scanner to stop a
     * running scan.
     */
    private no.nordicsemi.android.support.v18.scanner.ScanCallback scanCallback;
    private no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat scanner;

    /**
     * Timeout timer of the current verification; null when no timeout was asked for or once
     * stopScan has run.
     */
    private Timer verifyTimer;

    /**
     * Cancels the timer before stopping the scan, so a match is not followed by a null report from
     * the timer. The finally block nulls both scan fields even if stopping throws, so a second
     * call finds no timer and no scanner and does nothing.
     */
    private void stopScan() {
        Timer timer = verifyTimer;
        if (timer != null) {
            try {
                timer.cancel();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Logger.error(TAG2, "stopVerifyScan: ", e);
            }

            verifyTimer = null;
        }

        try {
            if (scanner != null && scanCallback != null) {
                Logger.info(TAG2, "Stop scanner");
                scanner.stopScan(scanCallback);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            scanCallback = null;
            scanner = null;
        }
    }

    /**
     * Reports completion at once without scanning, so this provider finds devices only through
     * verifyDevices.
     */
    @Override
    public void startScan(Context context, long timeout, DeviceListener listener, ScanCallback callback) {
        callback.onScanComplete();
    };

    /**
     * Null entries in the set are skipped. If no filter results, no scan starts and the listener
     * gets null at once.
     */
    @Override
    public void verifyDevices(final Context context, final ExternalDevices devices, final long timeout, final DeviceListener listener) {
        List<ScanFilter> filters = new ArrayList<>();

        for (ExternalDevice device : devices) {
            if (device != null) {
                if (device.getAddress() != null) {
                    Logger.info(TAG2, "Scan filter for " + device);
                    // An address whose last colon-separated part has more than two characters
                    // loses its final character. For example, "AA:BB:CC:DD:EE:FF0" has the last
                    // part "FF0" (three characters) and becomes "AA:BB:CC:DD:EE:FF"; only one
                    // character is removed per pass.
                    String[] address = device.getAddress().split(":");

                    if (address.length > 0 && address[address.length - 1].length() > 2) {
                        device.setAddress(device.getAddress().substring(0, device.getAddress().length() - 1));
                    }
                }

                // A device without an address still adds a filter, built with a null address.
                ScanFilter.Builder builder = new ScanFilter.Builder();
                builder.setDeviceAddress(device.getAddress());
                filters.add(builder.build());
            }
        }

        // Trimmed addresses are keyed anew, so scan results with the trimmed address are found.
        for (ExternalDevice device : devices.getAll()) {
            if (device != null && device.getAddress() != null) devices.add(device);
        }

        if (filters.size() > 0) {
            scanner = no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat.getScanner();

            // A non-zero report delay of 1000 ms makes the scanner deliver results in batches
            // through onBatchScanResults, using hardware batching when the chip offers it.
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
            settingsBuilder.setLegacy(false);
            settingsBuilder.setScanMode(2);
            settingsBuilder.setReportDelay(1000L);
            settingsBuilder.setUseHardwareBatchingIfSupported(true);
            ScanSettings settings = settingsBuilder.build();

            scanCallback = new no.nordicsemi.android.support.v18.scanner.ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Results are matched against the set through toExternalDevice and
                    // findByDevice. The first match ends the scan and returns, so later results in
                    // the same batch are not looked at.
                    for (ScanResult scanResult : results) {
                        if (scanResult != null){
                            ExternalDevice device = devices.findByDevice(toExternalDevice(scanResult, true));
                            if (device != null && device.getAddress() != null) {
                                // Same trimming as in the filter loop, applied to the stored
                                // device before it is reported.
                                String[] address = device.getAddress().split(":");

                                if (address.length > 0 && address[address.length - 1].length() > 2) {
                                    device.setAddress(device.getAddress().substring(0, device.getAddress().length() - 1));
                                }

                                Logger.info(TAG2, "Scan reports " + device);

                                try {
                                    // stopScan runs before the listener, so the timer is cancelled
                                    // and the scan fields are cleared before outside code reacts.
                                    stopScan();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                listener.onDeviceFound(device);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // A failure ends the verification with a null report, after the scan and the
                    // timer are stopped.
                    Logger.info(TAG2, "Scan failed " + errorCode);

                    try {
                        stopScan();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    listener.onDeviceFound(null);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult scanResult) {
                    // A callback type of 4 marks the looked-up device as not connected; every
                    // other type marks it as connected.
                    ExternalDevice device = devices.findByDevice(toExternalDevice(scanResult, callbackType != 4));
                    if (device != null) {
                        String[] address = device.getAddress().split(":");

                        if (address.length > 0 && address[address.length - 1].length() > 2) {
                            device.setAddress(device.getAddress().substring(0, device.getAddress().length() - 1));
                        }

                        Logger.info(TAG2, "Scan reports " + device);

                        try {
                            stopScan();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        listener.onDeviceFound(device);
                    }
                }
            };

            try {
                // If starting throws IllegalStateException, stopScan clears the fields. The
                // timeout below is still scheduled, so with a non-zero timeout the listener later
                // gets null.
                scanner.startScan(filters, settings, scanCallback);
            } catch (IllegalStateException e) {
                try {
                    stopScan();
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                }
            }

            // A timeout of 0 schedules no timer; the scan then ends only on a match or a failure.
            if (timeout != 0) {
                Timer timer = verifyTimer = new Timer();
                try {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                stopScan();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            // Null reports that no device of the set was seen within the timeout.
                            listener.onDeviceFound(null);
                        }
                    }, timeout);
                } catch (IllegalStateException e3) {
                    e3.printStackTrace();
                    Logger.error(TAG2, "verifyDevice: ", e3);
                }
            }
        } else {
            Logger.info(TAG2, "No supported devices");
            listener.onDeviceFound(null);
        }
    }

    /**
     * Calls the inherited Bluetooth LE startScan, which this class overrides to do nothing, and
     * prints any exception it throws instead of passing it on.
     */
    protected void startScanSafely(final Context context, long timeout, final DeviceListener listener, ScanCallback callback) {
        try {
            super.startScan(context, timeout, listener, callback);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
