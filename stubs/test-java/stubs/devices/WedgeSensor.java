package stubs.devices;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Wedge crash sensor and the 12 V dongle (Bluetooth LE peripherals) and for the
 * air between them and the phone, behind Robolectric's Bluetooth shadows.
 * <p>
 * A device put in range advertises its name (and, for the Wedge, its service) to the scans the
 * shadow LE scanner holds: {@link #advertise()} hands each active scan the advertisements that pass
 * its filters, to a callback or through a scan's PendingIntent as the system's Bluetooth stack does.
 * A GATT connection to a Wedge in range (ShadowBluetoothDevice.connectGatt) is answered: it
 * connects, serves Device Information (firmware 0x2A26, serial 0x2A25), Battery (0x2A19) and the
 * Wedge service with its crash-data characteristic, whose notifications {@link #sendCrashData}
 * sends once the phone has enabled them. Out of range, connections drop and connects fail.
 */
public final class WedgeSensor implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID WEDGE_SERVICE = UUID.fromString("54571400-7C00-11E9-8F9E-2A86E4085A59");
    public static final UUID CRASH_DATA = UUID.fromString("54571401-7C00-11E9-8F9E-2A86E4085A59");
    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REVISION = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final List<WedgeSensor> IN_RANGE = new CopyOnWriteArrayList<>();

    public final String name;
    public final String address;
    private final boolean gattServer;
    private String firmware;
    private String serial;
    private int battery;
    private final List<BluetoothGatt> connections = new CopyOnWriteArrayList<>();

    private WedgeSensor(String name, String address, boolean gattServer) {
        this.name = name;
        this.address = address;
        this.gattServer = gattServer;
    }

    /** A Wedge sensor with its firmware revision, serial number and battery level (percent). */
    public static WedgeSensor wedge(String name, String address, String firmware, String serial, int battery) {
        WedgeSensor sensor = new WedgeSensor(name, address, true);
        sensor.firmware = firmware;
        sensor.serial = serial;
        sensor.battery = battery;
        return sensor;
    }

    /** A 12 V dongle: it only advertises its name. */
    public static WedgeSensor dongle(String name, String address) {
        return new WedgeSensor(name, address, false);
    }

    /** Switches the phone's Bluetooth on and brings the device in range. */
    public WedgeSensor putInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this);
        IN_RANGE.remove(this);
        IN_RANGE.add(this);
        return this;
    }

    /** The device leaves: its links drop (the phone sees a disconnection) and it no longer advertises. */
    public void outOfRange() {
        IN_RANGE.remove(this);
        for (BluetoothGatt gatt : connections) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
        connections.clear();
    }

    /** Every device leaves range (between runs). */
    public static void reset() {
        for (WedgeSensor sensor : IN_RANGE) {
            sensor.outOfRange();
        }
    }

    public void setBatteryLevel(int battery) {
        this.battery = battery;
    }

    /**
     * One advertising round of every device in range: each active scan of the shadow scanner gets
     * the advertisements its filters let through.
     */
    public static void advertise(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            ArrayList<ScanResult> results = new ArrayList<>();
            for (WedgeSensor sensor : IN_RANGE) {
                ScanResult result = sensor.advertisement(adapter);
                if (passes(scan.scanFilters(), result)) {
                    results.add(result);
                }
            }
            if (results.isEmpty()) {
                continue;
            }
            if (scan.scanCallback() != null) {
                for (ScanResult result : results) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            } else if (scan.pendingIntent() != null) {
                Intent found = new Intent()
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results)
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                try {
                    scan.pendingIntent().send(context, 0, found);
                } catch (PendingIntent.CanceledException e) {
                    // the scan was stopped meanwhile
                }
            }
        }
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private ScanResult advertisement(BluetoothAdapter adapter) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(2);
        data.write(0x01); // flags
        data.write(0x06); // LE general discoverable, no BR/EDR
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        data.write(local.length + 1);
        data.write(0x09); // complete local name
        data.write(local, 0, local.length);
        if (gattServer) {
            data.write(17);
            data.write(0x07); // complete list of 128-bit service UUIDs, little endian
            long[] halves = {WEDGE_SERVICE.getLeastSignificantBits(), WEDGE_SERVICE.getMostSignificantBits()};
            for (long half : halves) {
                for (int i = 0; i < 8; i++) {
                    data.write((int) (half >>> (8 * i)) & 0xFF);
                }
            }
        }
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(data.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
    }

    /** The phone opens a GATT connection (ShadowBluetoothDevice.connectGatt): answer it as the device. */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Handler air = new Handler(Looper.getMainLooper());
        if (!gattServer || !IN_RANGE.contains(this)) {
            // no answer: the stack reports the connection attempt as failed
            air.post(() -> shadow.getGattCallback()
                    .onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        shadow.addDiscoverableService(service(DEVICE_INFORMATION,
                readable(FIRMWARE_REVISION, firmware.getBytes(StandardCharsets.UTF_8)),
                readable(SERIAL_NUMBER, serial.getBytes(StandardCharsets.UTF_8))));
        shadow.addDiscoverableService(service(BATTERY, readable(BATTERY_LEVEL, new byte[]{(byte) battery})));
        BluetoothGattCharacteristic crash = new BluetoothGattCharacteristic(CRASH_DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        crash.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.addDiscoverableService(service(WEDGE_SERVICE, crash));
        shadow.allowCharacteristicNotification(crash);
        connections.add(gatt);
        air.post(() -> shadow.notifyConnection(address));
    }

    private BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /**
     * The sensor reports a crash: a notification of the crash-data characteristic on every open
     * link where the phone enabled notifications (wrote the CCCD). Returns the number of links reached.
     */
    public int sendCrashData(byte[] data) {
        int sent = 0;
        for (BluetoothGatt gatt : connections) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            BluetoothGattService service = gatt.getService(WEDGE_SERVICE);
            if (!shadow.isConnected() || service == null) {
                continue;
            }
            BluetoothGattCharacteristic crash = service.getCharacteristic(CRASH_DATA);
            byte[] cccd = crash.getDescriptor(CCCD).getValue();
            if (cccd != null && cccd.length > 0 && (cccd[0] & 0x01) != 0) {
                shadow.getGattCallback().onCharacteristicChanged(gatt, crash, data);
                sent++;
            }
        }
        return sent;
    }
}
