/*
 * Application base that receives beacon monitoring events and marks the matching saved device as
 * connected on entry and as disconnected on exit. Each event takes the string from region.b() as
 * the address and looks it up through the DeviceManager singleton. It then saves the changed flag
 * through onDeviceUpdated. Addresses that are not saved are only logged.
 */
package com.norsatia.mobile.devices.beacon;

import android.app.Application;
import android.content.Context;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;

import app.text.log.Logger;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public abstract class BluetoothBeaconMultiDexApplication extends Application implements MonitorNotifier {
    private static final String LOG_TAG = BluetoothBeaconMultiDexApplication.class.getSimpleName();

    @Override
    public void didEnterRegion(Region region) {
        notifyRegion(this, region, true);
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        // Only a state of 1 is handled, in the same way as an entry; any other state leaves the
        // device unchanged.
        if (i == 1) {
            notifyRegion(this, region, true);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        notifyRegion(this, region, false);
    }

    private static void notifyRegion(Context context, Region region, boolean connect) {
        if (region != null) {
            String deviceAddress = region.b();
            StringBuilder sb = new StringBuilder();
            sb.append(connect ? "Enter region for " : "Exit region for ").append(deviceAddress);
            Logger.debug(LOG_TAG, sb.toString());
            // Reads the saved device from preferences; onDeviceUpdated then reads the list again
            // and writes it back with this device in its place.
            ExternalDevice device = DeviceManager.getInstance().getDevice(context, deviceAddress);
            if (device != null) {
                DeviceManager deviceManager = DeviceManager.getInstance();
                device.setConnected(connect);
                deviceManager.onDeviceUpdated(context, device);
            }
        }
    }
}
