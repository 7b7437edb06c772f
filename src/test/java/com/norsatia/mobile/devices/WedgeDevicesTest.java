/*
 * Exercises the app's Bluetooth device handling against a simulated Wedge sensor and a 12 V
 * dongle: scanning, storing the found device for vehicle 2001, and connecting to read firmware,
 * serial and battery. It also covers crash packets and the firmware update decision. await drives
 * the main looper and the sensors' advertising together and returns at its 30 s deadline without
 * failing, leaving the assertions after it to report. store puts a device record straight into
 * DeviceManager with a chosen firmware version, and WedgeSensor.reset runs after each test.
 */
package com.norsatia.mobile.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.melriro.ble.BleDeviceInfo;
import com.melriro.ble.ImsBleManager;
import com.melriro.ble.wedge.WedgeDevice;
import com.melriro.ble.wedge.WedgeDfuService;
import com.melriro.ble.wedge.WedgeManager;
import com.melriro.ble.wedge.data.WedgeData;
import com.norsatia.mobile.devices.bluetooth.WedgeConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.devices.WedgeSensor;
import testutil.AppFlow;
import testutil.StubBackend;

/** The Bluetooth devices: the stand-in Wedge sensor found, stored, verified, connected and read. */
@RunWith(RobolectricTestRunner.class)
public class WedgeDevicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void leave() {
        WedgeSensor.reset();
    }

    /** Runs the main looper (and its clock) while the devices in range advertise, until done. */
    public static void await(Context context, BooleanSupplier done) throws InterruptedException {
        // The limit uses wall-clock time, 30000 ms, not the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock 100 ms and runs what is due, then lets the
            // sensors advertise again.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            WedgeSensor.advertise(context);
            // The short sleep gives background threads time to act between passes.
            Thread.sleep(10);
        }
    }

    private ExternalDevice store(String address, String firmware) {
        // The record belongs to vehicle 2001, the id the tests expect back.
        ExternalDevice device = new ExternalDevice("Wedge", address, "WedgeDevice", null, "2001", false);
        device.setFirmwareVersion(firmware);
        DeviceManager.getInstance().addDevice(context, device);
        return device;
    }

    @Test
    public void afterSignInTheWedgeInRangeIsStoredAsTheVehiclesDeviceVerifiedReadAndUpdated() throws Exception {
        BackendServer backend = StubBackend.start();
        try {
            WedgeSensor sensor = WedgeSensor.wedge("Wedge", "C0:FF:EE:00:00:01", "1.4.2", "WS-0001", 87).putInRange();
            AppFlow.signIn("driver@example.com", "Drive2024");
            await(context, () -> {
                ExternalDevice device = DeviceManager.getInstance().getDevice(context, sensor.address);
                // Waiting for the firmware version shows the device was both stored and read, not
                // just found.
                return device != null && "1.4.2".equals(device.getFirmwareVersion());
            });
            ExternalDevice device = DeviceManager.getInstance().getDevice(context, sensor.address);
            assertEquals("2001", device.getVehicleId());
            assertEquals("WedgeDevice", device.getType());
            assertEquals(87, device.getBatteryLevel());
            // the backend offers 1.5.0: the update starts
            Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // getNextStartedService returns the first service intent the application started, here
            // the DFU update.
            assertEquals(WedgeDfuService.class.getName(), update.getComponent().getClassName());
        } finally {
            StubBackend.stop(backend);
        }
    }

    @Test
    public void aTwelveVoltDongleInRangeIsFoundUnderItsOwnAddress() throws Exception {
        WedgeSensor.dongle("UMS Android", "C0:FF:EE:00:00:3F").putInRange();
        List<ExternalDevice> found = new ArrayList<>();
        // A one-element array lets the completion lambda count its calls.
        int[] completed = {0};
        DeviceManager.getInstance().startScan(context, 0, device -> {
            if (device != null && device.isSameType("12VDongle")) {
                found.add(device);
            }
        }, () -> completed[0]++);
        assertEquals(0, completed[0]); // not complete while the Bluetooth LE scans still run
        await(context, () -> !found.isEmpty());
        // Stopping the scan ends the Bluetooth work before the result is checked.
        DeviceManager.getInstance().stop(context);
        // The dongle advertises at C0:FF:EE:00:00:3F as UMS Android but is expected as UMS under
        // C0:FF:EE:00:00:40, one more in the last byte.
        assertEquals("UMS C0:FF:EE:00:00:40", found.get(0).getName() + " " + found.get(0).getAddress());
    }

    @Test
    public void connectingReadsFirmwareSerialAndBattery() throws Exception {
        WedgeSensor.wedge("Wedge", "C0:FF:EE:00:00:02", "1.4.2", "WS-0002", 64).putInRange();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:02");
        // The factory wraps the BluetoothDevice for vehicle 2001; connect(...).enqueue() only
        // queues the connection, so await has to drive it.
        WedgeDevice wedge = WedgeDevice.FACTORY.create("Wedge", device.getAddress(), null, "2001", false, device);
        new WedgeManager(context, wedge).connect(device).enqueue();
        // The expected data is compared by equals, so serial, firmware and battery must all match.
        WedgeData read = new WedgeData("WS-0002", "1.4.2", 64);
        await(context, () -> read.equals(wedge.getData()));
        assertEquals(read, wedge.getData());
    }

    @Test
    public void aCrashNotificationOfTheConnectedWedgeReachesTheDataListener() throws Exception {
        WedgeSensor sensor = WedgeSensor.wedge("Wedge", "C0:FF:EE:00:00:03", "1.4.2", "WS-0003", 87).putInRange();
        List<byte[]> packets = new ArrayList<>();
        ImsBleManager ble = ImsBleManager.INSTANCE;
        // The listener is registered under the string form of WedgeSensor.CRASH_DATA and collects
        // each packet's bytes.
        ble.registerPacketListener(WedgeSensor.CRASH_DATA.toString(), (type, data) -> packets.add(data));
        ble.connectToDevice(context, WedgeDevice.FACTORY.create("Wedge", sensor.address, null, "2001", false, null));
        // Sending is retried on each pass until sendCrashData returns more than zero.
        await(context, () -> sensor.sendCrashData(new byte[]{7, 1}) > 0);
        await(context, () -> !packets.isEmpty());
        assertArrayEquals(new byte[]{7, 1}, packets.get(0));

        // connected: the device is published as enabled; connection lost: as no longer enabled
        BleDeviceInfo[] published = new BleDeviceInfo[1];
        // Scans the live device list for the sensor's address and keeps the last match in
        // published[0]; the one-element array lets the lambda store it.
        BooleanSupplier isPublished = () -> {
            List<BleDeviceInfo> devices = ble.getDevicesLiveData().getValue();
            // The live data may hold no value yet, and null is treated as an empty list.
            devices = devices != null ? devices : new ArrayList<>();
            devices.stream().filter(d -> d.getAddress().equals(sensor.address)).forEach(d -> published[0] = d);
            return published[0] != null;
        };
        await(context, isPublished);
        assertTrue(published[0].isEnabled());
        sensor.outOfRange();
        // published[0] is already set, so this waits until a refreshed entry shows the device as
        // not enabled.
        await(context, () -> isPublished.getAsBoolean() && !published[0].isEnabled());
        assertFalse(published[0].isEnabled());
    }

    @Test
    public void theFirmwareUpdateStartsOnlyForAnOlderVersion() throws Exception {
        // The stored offer names version 1.5.0 and its file; apply writes to disk later, but the
        // in-memory preferences see the values at once.
        context.getSharedPreferences("com.telematics.device_settings", Context.MODE_PRIVATE).edit()
                .putString("wedgeFirmwareFilename", "wedge-1.5.0.zip")
                .putString("wedgeFirmwareVersion", "1.5.0").apply();
        // Creates the empty update file that the preferences name.
        new File(context.getFilesDir(), "wedge-1.5.0.zip").createNewFile();
        // Enables the shadow adapter before the update calls.
        BluetoothAdapter.getDefaultAdapter().enable();

        // The stored version equals the offered one, so no service starts.
        WedgeConnector.startFirmwareUpdate(context, store("C0:FF:EE:00:00:04", "1.5.0"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // 1.4.2 is older than 1.5.0, so the DFU service starts.
        WedgeConnector.startFirmwareUpdate(context, store("C0:FF:EE:00:00:05", "1.4.2"));
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WedgeDfuService.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void aWedgeOutOfRangeIsNotRead() throws Exception {
        WedgeSensor sensor = WedgeSensor.wedge("Wedge", "C0:FF:EE:00:00:06", "1.4.2", "WS-0006", 87).putInRange();
        sensor.outOfRange();
        ExternalDevice stored = store(sensor.address, "");
        // The read is attempted although the sensor is out of range; the wait below ends once a
        // GATT connection has been opened and closed.
        WedgeConnector.fetchBatteryAndVersion(context, stored, false);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sensor.address);
        await(context, () -> !shadowOf(device).getBluetoothGatts().isEmpty()
                && shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
        ExternalDevice after = DeviceManager.getInstance().getDevice(context, sensor.address);
        // Nothing was read: the firmware stays the empty string it was stored with, and the
        // battery reads 100.
        assertEquals("", after.getFirmwareVersion());
        assertEquals(100, after.getBatteryLevel());
    }
}
