/*
 * Base for device-specific BLE managers on the Nordic BleManager. A subclass supplies the GATT
 * callback; when that callback is a DeviceOperations, it records the connected BluetoothGatt as
 * the library accepts the device and clears it when services are invalidated or the connection is
 * lost. DeviceOperations helpers take the manager as an argument, build requests through its
 * static bridge methods, enqueue them, and report results through Kotlin Function2 callbacks.
 * readBatteryLevel relies on the stored gatt, so it only issues a read between acceptance and
 * loss; readCharacteristic and enableNotifications work from a service the caller passes.
 */
package com.melriro.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import app.logging.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.RequestQueue;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class BleDeviceManager extends BleManager {

    /**
     * When true, every message the library logs is also written to the Android log at error level,
     * after the normal library logging.
     */
    private boolean loggingEnabled;
    /**
     * Set by getGattCallback, which BleManager's constructor calls; it has no initializer so the
     * value survives the rest of construction.
     */
    private BleManager.BleManagerGattCallback gattCallback;

    public BleDeviceManager(Context context, BleDeviceInfo device) {
        super(context);
    }

    /**
     * Builds the GATT callback once, through the subclass's createCallback.
     */
    @Override
    protected final BleManager.BleManagerGattCallback getGattCallback() {
        // Creating the callback only on the first call means the library and handleConnectionLost
        // work with the same instance.
        if (gattCallback == null) {
            gattCallback = createCallback();
        }
        return gattCallback;
    }

    protected abstract BleManager.BleManagerGattCallback createCallback();

    /**
     * Reads the device's information; onComplete gets the success flag and the battery level.
     */
    public abstract void fetchInfo(Function2<? super Boolean, ? super Integer, Unit> onComplete);

    /**
     * The link is gone and its services with it, so the stored GATT is dropped.
     */
    protected void handleConnectionLost() {
        LogUtil.logI(this, "Connection lost");
        // Only a DeviceOperations callback stores a gatt, so other callback types are left
        // untouched.
        if (gattCallback instanceof DeviceOperations) {
            ((DeviceOperations) gattCallback).setGatt(null);
        }
    }

    /**
     * Static bridges that DeviceOperations helpers use to create requests on the manager they are
     * given.
     */
    public static final RequestQueue beginRequestQueue(BleDeviceManager manager) {
        return manager.beginAtomicRequestQueue();
    }

    /**
     * Returns the library's enable-notifications request, which writes the characteristic's
     * notification descriptor rather than its value.
     */
    public static final WriteRequest writeRequest(BleDeviceManager manager, BluetoothGattCharacteristic characteristic) {
        return manager.enableNotifications(characteristic);
    }

    public static final ReadRequest readRequest(BleDeviceManager manager, BluetoothGattCharacteristic characteristic) {
        return manager.readCharacteristic(characteristic);
    }

    /**
     * Registers where incoming notifications for the characteristic go; the caller attaches the
     * data handler with with().
     */
    public static final ValueChangedCallback notificationCallback(BleDeviceManager manager, BluetoothGattCharacteristic characteristic) {
        return manager.setNotificationCallback(characteristic);
    }

    @Override
    public void log(int priority, String message) {
        super.log(priority, message);

        if (loggingEnabled) {
            Log.e("ImsBleDeviceManager", "Nordic BleManager Log: " + message);
        }
    }

    /**
     * GATT callback base that keeps the connected BluetoothGatt so later reads can find services
     * on it; the helpers take the owning manager explicitly because this nested class is static
     * and has no outer instance.
     */
    public abstract static class DeviceOperations extends BleManager.BleManagerGattCallback {
        private BluetoothGatt gatt;

        /**
         * The library asks whether the connected device has the required services; the connection
         * is handed to onGattConnected, whose answer decides.
         */
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            return onGattConnected(gatt);
        }

        @Override
        protected void onServicesInvalidated() {
            // Stale services are handled like a lost connection, so the stored gatt is cleared; an
            // override of onConnectionLost that skips super leaves the old gatt in place.
            onConnectionLost();
        }

        /**
         * Keeps the connection for later service lookups and accepts any device.
         */
        public boolean onGattConnected(BluetoothGatt gatt) {
            setGatt(gatt);
            return true;
        }

        public void onConnectionLost() {
            setGatt(null);
        }

        protected final void enableNotifications(BleDeviceManager manager, BluetoothGattService service,
                UUID characteristicUUID, Function2<? super BluetoothDevice, ? super Data, Unit> notificationCallback) {
            // When the service lacks the characteristic, nothing is queued, no handler is
            // registered and nothing is logged.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
            if (characteristic != null) {
                // The atomic queue keeps other requests from running between its entries; done and
                // fail only log, so the caller is never told whether enabling succeeded.
                RequestQueue queue = BleDeviceManager.beginRequestQueue(manager);
                queue.add(BleDeviceManager.writeRequest(manager, characteristic));
                queue.done(new SuccessCallback() {
                    @Override
                    public final void onRequestCompleted(BluetoothDevice device) {
                        LogUtil.logE(queue, "Notifications for " + characteristicUUID + " enabled");
                    }
                });
                queue.fail(new FailCallback() {
                    @Override
                    public final void onRequestFailed(BluetoothDevice device, int status) {
                        LogUtil.logE(queue, "Failed to enable notifications for " + characteristicUUID);
                    }
                });
                queue.enqueue();

                // The handler is registered right after enqueueing, without waiting for the enable
                // request to finish, and forwards each notification's device and data to
                // notificationCallback.
                BleDeviceManager.notificationCallback(manager, characteristic).with(new DataReceivedCallback() {
                    @Override
                    public final void onDataReceived(BluetoothDevice device, Data data) {
                        LogUtil.logE(DeviceOperations.this, "CRASH DATA RECIEVED VIA NOTIFICATION!!!!!");
                        notificationCallback.invoke(device, data);
                    }
                });
            }
        }

        /**
         * Uses the standard Bluetooth Battery Service and Battery Level characteristic. When gatt
         * is null or the service or characteristic is missing, onComplete gets (FALSE, null).
         */
        public final void readBatteryLevel(BleDeviceManager manager, Function2<? super Boolean, ? super Integer, Unit> onComplete) {
            // Read once into a local so a concurrent setGatt(null) cannot change it between the
            // null check and the service lookup.
            BluetoothGatt currentGatt = gatt;
            if (currentGatt != null) {
                BluetoothGattService batteryService = currentGatt.getService(UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"));
                if (batteryService != null) {
                    BluetoothGattCharacteristic batteryLevelCharacteristic = batteryService.getCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb"));
                    if (batteryLevelCharacteristic != null) {
                        ReadRequest request = BleDeviceManager.readRequest(manager, batteryLevelCharacteristic);
                        request.with(new DataReceivedCallback() {
                            @Override
                            public final void onDataReceived(BluetoothDevice device, Data data) {
                                LogUtil.logV(DeviceOperations.this, "Data received");
                                // Takes the first byte as an unsigned 8-bit value, so a payload
                                // starting with 0x64 gives 100; an empty payload yields null and
                                // the failure branch reports (FALSE, null).
                                Integer level = data.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                                if (level != null) {
                                    LogUtil.logV(DeviceOperations.this, "Battery level successfully read: " + level);
                                    onComplete.invoke(Boolean.TRUE, level);
                                } else {
                                    LogUtil.logE(DeviceOperations.this, "Failed to read battery Level Data");
                                    onComplete.invoke(Boolean.FALSE, null);
                                }
                            }
                        });
                        // Request failures end the same way, so every path, synchronous or
                        // asynchronous, reports to onComplete.
                        request.fail(new FailCallback() {
                            @Override
                            public final void onRequestFailed(BluetoothDevice device, int status) {
                                LogUtil.logE(DeviceOperations.this, "Failed to read battery Level Characteristic");
                                onComplete.invoke(Boolean.FALSE, null);
                            }
                        });
                        request.enqueue();
                    } else {
                        LogUtil.logE(this,
                                "Could not determine battery Level Characteristic: 00002A19-0000-1000-8000-00805f9b34fb");
                        onComplete.invoke(Boolean.FALSE, null);
                    }
                } else {
                    // A missing battery service is reported without a log line, unlike a missing
                    // characteristic.
                    onComplete.invoke(Boolean.FALSE, null);
                }
            } else {
                onComplete.invoke(Boolean.FALSE, null);
            }
        }

        /**
         * Subclasses use this to look up their own services; it is null before acceptance and
         * after loss.
         */
        protected final BluetoothGatt getGatt() {
            return gatt;
        }

        protected final void readCharacteristic(BleDeviceManager manager, BluetoothGattService service,
                UUID characteristicUUID, Function2<? super Boolean, ? super Data, Unit> onComplete) {
            // Unlike readBatteryLevel, the service comes from the caller, so this does not depend
            // on the stored gatt.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
            if (characteristic != null) {
                ReadRequest request = BleDeviceManager.readRequest(manager, characteristic);
                request.with(new DataReceivedCallback() {
                    @Override
                    public final void onDataReceived(BluetoothDevice device, Data data) {
                        LogUtil.logV(DeviceOperations.this, "Data received");
                        // The Data is passed on unparsed; failures pass null, so callers should
                        // check the flag before using it.
                        onComplete.invoke(Boolean.TRUE, data);
                    }
                });
                request.fail(new FailCallback() {
                    @Override
                    public final void onRequestFailed(BluetoothDevice device, int status) {
                        LogUtil.logE(DeviceOperations.this, "Failed to read characteristicUUID " + characteristicUUID + " Data");
                        onComplete.invoke(Boolean.FALSE, null);
                    }
                });
                request.enqueue();
            } else {
                LogUtil.logE(this, "Could not determine Ble Characteristic: " + characteristicUUID);
                onComplete.invoke(Boolean.FALSE, null);
            }
        }

        /**
         * The only writer of gatt: onGattConnected sets the connection, while onConnectionLost and
         * handleConnectionLost set null.
         */
        protected final void setGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
        }
    }

}
