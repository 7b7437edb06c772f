package com.norsatia.mobile.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melriro.ble.ImsBleManager;
import com.melriro.ble.wedge.WedgeDevice;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.data.Automobiles;

import com.norsatia.mobile.devices.bluetooth.WedgeConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.devices.WedgeSensor;
import testutil.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class WedgeDevicesTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void leave() {
        WedgeSensor.reset();
    }

    static void await(Context context, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            WedgeSensor.advertise(context);
            Thread.sleep(10);
        }
    }

    @Test
    public void afterSignInTheWedgeInRangeIsStoredAsTheVehiclesDeviceVerifiedAndRead() throws Exception {
        BackendServer backend = StubBackend.start();
        try {
            WedgeSensor.wedge("Wedge", ADDRESS, "1.4.2", "WS-0001", 87).putInRange();
            Automobiles.update("[{\"vehicleId\": \"2001\", \"make\": \"HONDA\", \"model\": \"CIVIC\"}]", context);
            Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
            View root = logon.getWindow().getDecorView();
            ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText("driver@example.com");
            ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText("Drive2024");
            root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
            await(context, () -> {
                ExternalDevice device = DeviceManager.getInstance().getDevice(context, ADDRESS);
                return device != null && "1.4.2".equals(device.getFirmwareVersion());
            });
            ExternalDevice device = DeviceManager.getInstance().getDevice(context, ADDRESS);
            assertEquals("2001", device.getVehicleId());
            assertEquals("WedgeDevice", device.getType());
            assertEquals(87, device.getBatteryLevel());
        } finally {
            StubBackend.stop(backend);
        }
    }

    @Test
    public void aCrashNotificationOfTheConnectedWedgeReachesTheDataListener() throws Exception {
        WedgeSensor sensor = WedgeSensor.wedge("Wedge", ADDRESS, "1.4.2", "WS-0001", 87).putInRange();
        List<byte[]> packets = new ArrayList<>();
        ImsBleManager.INSTANCE.registerPacketListener(WedgeSensor.CRASH_DATA.toString(), (type, data) -> packets.add(data));
        ImsBleManager.INSTANCE.connectToDevice(context, WedgeDevice.FACTORY.create("Wedge", ADDRESS, null, "2001", false, null));
        await(context, () -> sensor.sendCrashData(new byte[]{7, 1}) > 0);
        await(context, () -> !packets.isEmpty());
        assertArrayEquals(new byte[]{7, 1}, packets.get(0));
    }

    @Test
    public void connectingReadsFirmwareSerialAndBattery() throws Exception {
        WedgeSensor.wedge("Wedge", ADDRESS, "1.4.2", "WS-0001", 87).putInRange();
        ExternalDevices devices = new ExternalDevices();
        devices.add(new ExternalDevice("Wedge", ADDRESS, "WedgeDevice", null, "2001", false));
        DeviceManager.getInstance().saveDevices(context, devices);

        WedgeConnector.fetchBatteryAndVersion(context, devices.getByAddress(ADDRESS), false);
        await(context, () -> "1.4.2".equals(DeviceManager.getInstance().getDevice(context, ADDRESS).getFirmwareVersion()));

        ExternalDevice stored = DeviceManager.getInstance().getDevice(context, ADDRESS);
        assertEquals(87, stored.getBatteryLevel());
        assertEquals("1.4.2", stored.getFirmwareVersion());
    }
}
