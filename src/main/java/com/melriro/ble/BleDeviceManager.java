package com.melriro.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import i.s;
import i.z.b.p_2;

import j.a.a.a.j2;
import j.a.a.a.n2;
import j.a.a.a.u2;
import j.a.a.a.v1;
import j.a.a.a.w2;

import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

public abstract class BleDeviceManager extends v1 {

    private boolean loggingEnabled;

    public BleDeviceManager(Context context, BleDeviceInfo device) {
        super(context);
    }

    /**
     * Static wrappers let the static nested DeviceOperations build requests for whichever manager
     * is passed to each call.
     */
    public static final n2 beginRequestQueue(BleDeviceManager manager) {
        return manager.a();
    }

    public static final w2 writeRequest(BleDeviceManager manager, BluetoothGattCharacteristic characteristic) {
        return manager.f(characteristic);
    }

    public static final j2 readRequest(BleDeviceManager manager, BluetoothGattCharacteristic characteristic) {
        return manager.q(characteristic);
    }

    public static final u2 notificationCallback(BleDeviceManager manager, BluetoothGattCharacteristic characteristic) {
        return manager.t(characteristic);
    }

    /**
     * The superclass gets every message first. When loggingEnabled is set, the message is also
     * written at error level, whatever its priority.
     */
    @Override
    public void n(int priority, String message) {
        super.n(priority, message);

        if (loggingEnabled) {
            Log.e("ImsBleDeviceManager", "Nordic BleManager Log: " + message);
        }
    }

    /**
     * Most reads depend on gatt, which stays null until setGatt is called.
     */
    public abstract static class DeviceOperations extends v1.b {
        private BluetoothGatt gatt;

        /**
         * If the service lacks the characteristic, nothing happens and the callback is never
         * invoked. The done and fail handlers only log.
         */
        protected final void enableNotifications(BleDeviceManager manager, BluetoothGattService service,
                UUID characteristicUUID, p_2<? super BluetoothDevice, ? super Data, s> notificationCallback) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
            if (characteristic != null) {
                n2 queue = BleDeviceManager.beginRequestQueue(manager);
                queue.x(BleDeviceManager.writeRequest(manager, characteristic));
                queue.z(new j.a.a.a.x2.j_2() {
                    @Override
                    public final void a(BluetoothDevice device) {
                        e.e.h.a.a.a.a.b(queue, "Notifications for " + characteristicUUID + " enabled");
                    }
                });
                queue.A(new j.a.a.a.x2.d_2() {
                    @Override
                    public final void a(BluetoothDevice device, int status) {
                        e.e.h.a.a.a.a.b(queue, "Failed to enable notifications for " + characteristicUUID);
                    }
                });
                queue.f();

                // This handler is attached whether or not the queued write succeeds. It forwards
                // every notification unchanged.
                BleDeviceManager.notificationCallback(manager, characteristic).g(new j.a.a.a.x2.b() {
                    @Override
                    public final void b0(BluetoothDevice device, Data data) {
                        e.e.h.a.a.a.a.b(DeviceOperations.this, "CRASH DATA RECIEVED VIA NOTIFICATION!!!!!");
                        notificationCallback.l(device, data);
                    }
                });
            }
        }

        /**
         * Uses the standard Bluetooth Battery Service and Battery Level characteristic. When gatt
         * is null or the service is missing, onComplete is never called. A missing characteristic
         * reports (FALSE, null).
         */
        public final void readBatteryLevel(BleDeviceManager manager, p_2<? super Boolean, ? super Integer, s> onComplete) {
            // Taken into a local so the null check and the lookups see the same object even if
            // setGatt runs meanwhile.
            BluetoothGatt currentGatt = gatt;
            if (currentGatt != null) {
                BluetoothGattService batteryService = currentGatt.getService(UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"));
                if (batteryService != null) {
                    BluetoothGattCharacteristic batteryLevelCharacteristic = batteryService.getCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb"));
                    if (batteryLevelCharacteristic != null) {
                        j2 request = BleDeviceManager.readRequest(manager, batteryLevelCharacteristic);
                        request.G(new j.a.a.a.x2.b() {
                            @Override
                            public final void b0(BluetoothDevice device, Data data) {
                                e.e.h.a.a.a.a.d(DeviceOperations.this, "Data received");
                                // Asks for an unsigned 8-bit value at offset 0, so a single byte
                                // 0x64 gives 100. A null result is reported as a failure with a
                                // null level.
                                Integer level = data.e(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                                if (level != null) {
                                    e.e.h.a.a.a.a.d(DeviceOperations.this, "Battery level successfully read: " + level);
                                    onComplete.l(Boolean.TRUE, level);
                                } else {
                                    e.e.h.a.a.a.a.b(DeviceOperations.this, "Failed to read battery Level Data");
                                    onComplete.l(Boolean.FALSE, null);
                                }
                            }
                        });
                        request.y(new j.a.a.a.x2.d_2() {
                            @Override
                            public final void a(BluetoothDevice device, int status) {
                                e.e.h.a.a.a.a.b(DeviceOperations.this, "Failed to read battery Level Characteristic");
                                onComplete.l(Boolean.FALSE, null);
                            }
                        });
                        request.f();
                    } else {
                        e.e.h.a.a.a.a.b(this,
                                "Could not determine battery Level Characteristic: 00002A19-0000-1000-8000-00805f9b34fb");
                        onComplete.l(Boolean.FALSE, null);
                    }
                }
            }
        }

        protected final BluetoothGatt getGatt() {
            return gatt;
        }

        /**
         * Reports (TRUE, data) on a successful read and (FALSE, null) on failure. A missing
         * characteristic reports (FALSE, null) at once, before this method returns.
         */
        protected final void readCharacteristic(BleDeviceManager manager, BluetoothGattService service,
                UUID characteristicUUID, p_2<? super Boolean, ? super Data, s> onComplete) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
            if (characteristic != null) {
                j2 request = BleDeviceManager.readRequest(manager, characteristic);
                request.G(new j.a.a.a.x2.b() {
                    @Override
                    public final void b0(BluetoothDevice device, Data data) {
                        e.e.h.a.a.a.a.d(DeviceOperations.this, "Data received");
                        onComplete.l(Boolean.TRUE, data);
                    }
                });
                request.y(new j.a.a.a.x2.d_2() {
                    @Override
                    public final void a(BluetoothDevice device, int status) {
                        e.e.h.a.a.a.a.b(DeviceOperations.this, "Failed to read characteristicUUID " + characteristicUUID + " Data");
                        onComplete.l(Boolean.FALSE, null);
                    }
                });
                request.f();
            } else {
                e.e.h.a.a.a.a.b(this, "Could not determine Ble Characteristic: " + characteristicUUID);
                onComplete.l(Boolean.FALSE, null);
            }
        }

        protected final void setGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
        }
    }

}
