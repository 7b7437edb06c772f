/*
 * Scans for Bluetooth LE devices and reports each result to a DeviceListener. It verifies known
 * devices by opening and closing a GATT connection, and records ACL connect and disconnect
 * broadcasts in a preference set of addresses. startScan keeps its scan callback and timer in
 * fields, so stop can end the scan early or from the timeout. Subclasses change the device type
 * through getProfileName, the scan through createScanFilters, and the result conversion through
 * toExternalDevice. The preference key is the one BluetoothAclProvider also uses.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;

import app.text.TextUtils2;
import app.text.log.Logger;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.DeviceScanner;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.telematics.screens.Permission;
import com.melriro.utility.android.PreferenceUtils;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.ConnectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothLeProvider extends BluetoothProviderBroadcastReceiver implements DeviceScanner {
    private static final String TAG = BluetoothLeProvider.class.getSimpleName();

    /**
     * Timer of the last startScan that had a non-zero timeout; stop cancels it.
     */
    private Timer scanTimer;
    /**
     * Callback of the last startScan; stop needs this same object to stop the scanner.
     */
    private no.nordicsemi.android.support.v18.scanner.ScanCallback scanCallback;

    private HashSet<String> getConnectedAddresses(Context context) {
        Set<String> stored = PreferenceUtils.getStringSet(context, "cidd.edbr.connected");

        return stored != null ? new HashSet<>(stored) : new HashSet<>();
    }

    private void updateConnection(Context context, ExternalDevice device, boolean connected) {
        Logger.debug(TAG, "Bluetooth " + device);

        device.setType("BleDevice");

        // The set is read again on every broadcast, so addresses written by the ACL provider under
        // the same key are kept.
        HashSet<String> current = getConnectedAddresses(context);

        // Add or remove the device in the list of connected device addresses
        if (connected) {
            current.add(device.getAddress());
        } else {
            current.remove(device.getAddress());
        }

        // Save list of connected device addresses
        PreferenceUtils.putStringSet(context, "cidd.edbr.connected", current);

        DeviceManager.getInstance().updateConnection(context, device);
    }


    @Override
    public List<Permission> getDevices() {
        return Arrays.asList(Permission.BLUETOOTH, Permission.LOCATION);
    }

    /**
     * The fields are not cleared, so a repeated call stops the same callback again. Scanner
     * exceptions are printed, not thrown, and purge drops the cancelled task from the timer queue.
     */
    @Override
    public void stop(Context context) {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer.purge();
        }

        if (scanCallback != null) {
            no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat scanner
                    = no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat.getScanner();

            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startScan(final Context context, long timeout, final DeviceListener listener, final ScanCallback callback) {
        // Every result goes to the listener as it arrives, without removing repeats, so one device
        // can be reported many times in a scan.
        scanCallback = new no.nordicsemi.android.support.v18.scanner.ScanCallback() {

            @Override
            public void onBatchScanResults(List<ScanResult> list) {
                super.onBatchScanResults(list);

                for (ScanResult scanResult : list) {
                    // Batched results are always marked as connected.
                    ExternalDevice device = toExternalDevice(scanResult, true);
                    if (device != null) {
                        Logger.info(TAG, "Scan reports " + device);
                        listener.onDeviceFound(device);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult scanResult) {
                super.onScanResult(callbackType, scanResult);
                // A callback type of 4 marks the device as not connected; every other type marks
                // it as connected.
                ExternalDevice device = toExternalDevice(scanResult, callbackType != 4);
                if (device != null) {
                    Logger.info(TAG, "Scan reports " + device);
                    listener.onDeviceFound(device);
                }
            }
        };

        no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat scanner =
                no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat.getScanner();

        // The 10 s report delay batches results, so with batching they arrive through
        // onBatchScanResults about every ten seconds.
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setLegacy(false);
        settingsBuilder.setScanMode(1);
        settingsBuilder.setReportDelay(10 * 1000L);
        settingsBuilder.setUseHardwareBatchingIfSupported(true);
        ScanSettings settings = settingsBuilder.build();

        // Filters come from createScanFilters, an empty list here, so by default every advertising
        // device is reported.
        scanner.startScan(createScanFilters(), settings, scanCallback);

        // With a timeout of 0 there is no timer: the scan runs until stop is called, and this
        // method never calls onScanComplete.
        if (timeout != 0) {
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The scan is stopped before completion is reported.
                    stop(context);
                    callback.onScanComplete();
                }
            }, timeout);
        }
    }

    /**
     * Each supported device gets its own connection attempt, and each attempt reports to the
     * listener on its own. For example, two supported devices where one connects and one fails
     * give two calls: the device and null. Null is sent once, without any attempt, when no device
     * is supported.
     */
    @Override
    public void verifyDevices(Context context, ExternalDevices devices, long timeout, DeviceListener listener) {
        int counter = 0;

        for (ExternalDevice device : devices) {
            if (isSupported(device)) {
                counter++;
                connectAndVerify(context, device, timeout, listener);
            }
        }

        if (counter == 0) {
            listener.onDeviceFound(null);
        }
    }

    @Override
    public boolean isKnownDevice(String type) {
        // Case-insensitive comparison with getProfileName, so a subclass that changes the name is
        // matched by its own type.
        return TextUtils2.isSameTextIgnoreCase(type, getProfileName());
    }

    @Override
    protected void handleBroadcast(Context context, String action, Intent intent, ExternalDevice extDevice) {
        Logger.debug(TAG, "Broadcast received: " + intent.getAction());

        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                if (extDevice != null) {
                    updateConnection(context, extDevice, true);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                if (extDevice != null) {
                    updateConnection(context, extDevice, false);
                }
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                PreferenceUtils.putStringSet(context, "cidd.edbr.connected", null);
                break;
            default:
                break;
        }
    }

    /**
     * The connection itself is the test: isRequiredServiceSupported returns true, so any device
     * that accepts the connection is reported, then disconnected. autoConnect is off, so a direct
     * connection is tried, bounded by timeout.
     */
    protected void connectAndVerify(final Context context, final ExternalDevice device, long timeout, final DeviceListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && adapter.isEnabled()) {
            final BleManager gatt = new BleManager(context) {
                @Override
                protected BleManager.BleManagerGattCallback getGattCallback() {
                    return new BleManager.BleManagerGattCallback() {
                        @Override
                        protected void onServicesInvalidated() {
                            Logger.debug(TAG, "BTLE onDeviceDisconnected callback");
                        }

                        @Override
                        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
                            Logger.debug(TAG, "BTLE isRequiredServiceSupported callback " + gatt);
                            return true;
                        }
                    };
                }
            };

            gatt.setGattCallbacks(new GattCallbackAdapter());

            Logger.debug(TAG, "Try BTLE connection to " + device);

            // getRemoteDevice needs a valid address string such as "00:11:22:AA:BB:CC" and throws
            // IllegalArgumentException otherwise.
            BluetoothDevice remoteDevice = adapter.getRemoteDevice(device.getAddress());
            ConnectRequest connectRequest = gatt.connect(remoteDevice);

            connectRequest.useAutoConnect(false);
            connectRequest.timeout(timeout);

            connectRequest.done(connectedDevice -> {
                Logger.debug(TAG, "BTLE connected to " + device.getAddress());

                // Disconnect and notify
                gatt.disconnect().enqueue();

                Logger.debug(TAG, "BTLE disconnected from " + device.getAddress());

                listener.onDeviceFound(device);
            });

            connectRequest.fail((failedDevice, status) -> {
                Logger.debug(TAG, "BTLE connection request failed, status " + status);
                // A failed or timed-out connection reports null, the same as a disabled adapter
                // below.
                listener.onDeviceFound(null);
            });

            connectRequest.enqueue();
        } else {
            // No enabled Bluetooth adapter
            listener.onDeviceFound(null);
        }
    }

    /**
     * An empty list means an unfiltered scan; subclasses override this to narrow it.
     */
    protected List<ScanFilter> createScanFilters() {
        // Default scan without any filters
        return new ArrayList<>();
    }

    /**
     * Compares the device's type with getProfileName; this decides which devices verifyDevices
     * tries to connect.
     */
    public boolean isSupported(ExternalDevice extDevice) {
        return extDevice.isSameType(getProfileName());
    }

    /**
     * Uses this provider's profile name as the type and stores the connected flag chosen by the
     * caller.
     */
    protected ExternalDevice toExternalDevice(ScanResult result, boolean connected) {
        ExternalDevice extDevice = WedgeConnector.toExternalDevice(result.getDevice(), getProfileName());

        extDevice.setConnected(connected);

        return extDevice;
    }

    protected String getProfileName() {
        return "BleDevice";
    }

    /**
     * No-op BleManagerCallbacks for setGattCallbacks; only the two deprecated battery methods do
     * anything, passing on to the interface defaults.
     */
    private static class GattCallbackAdapter implements BleManagerCallbacks {

        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
        }

        @Override
        @Deprecated
        public void onBatteryValueReceived(BluetoothDevice device, int status) {
            BleManagerCallbacks.super.onBatteryValueReceived(device, status);
        }

        @Override
        @Deprecated
        public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
            return BleManagerCallbacks.super.shouldEnableBatteryLevelNotifications(device);
        }

        @Override
        public void onDeviceDisconnecting(BluetoothDevice device) {
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
        }

        @Override
        public void onLinkLossOccurred(BluetoothDevice device) {
        }

        @Override
        public void onBondingRequired(BluetoothDevice device) {
        }

        @Override
        public void onError(BluetoothDevice device, String deviceName, int status) {
        }

        @Override
        public void onBonded(BluetoothDevice device) {
        }

        @Override
        public void onBondingFailed(BluetoothDevice device) {
        }

        @Override
        public void onDeviceReady(BluetoothDevice device) {
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        }

        @Override
        public void onDeviceNotSupported(BluetoothDevice device) {
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
        }
    }
}
