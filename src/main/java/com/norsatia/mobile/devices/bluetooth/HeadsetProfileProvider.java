/*
 * Exposes devices connected through the Bluetooth headset profile. startScan reports the first
 * connected one as a "HeadsetDevice", verifyDevices reports the connected one found in the given
 * set, and profile broadcasts are forwarded to DeviceManager with that type.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.text.log.Logger;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.DeviceScanner;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;

public class HeadsetProfileProvider extends BluetoothProfileProvider implements DeviceScanner {
    private static final String TAG = HeadsetProfileProvider.class.getSimpleName();

    @Override
    public void startScan(Context context, long timeout, DeviceListener listener, ScanCallback callback) {
        // Looks only when the headset profile is in the connected state; otherwise completion
        // waits for the timeout.
        super.findFirstDevice(
                context, "HeadsetDevice", BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED, timeout, listener, callback);
    }

    @Override
    public void stop(Context context) {
        // Nothing to do
    }

    @Override
    public void verifyDevices(Context context, ExternalDevices devices, long timeout, DeviceListener listener) {
        super.findMatchingDevice(context, BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED, devices, timeout, listener);
    }

    @Override
    protected void onProfileStateChanged(Context context, ExternalDevice extDevice, boolean connected) {
        // The type is set before the update, so DeviceManager files the device as a headset.
        extDevice.setType("HeadsetDevice");

        Logger.debug(TAG, "Bluetooth headset broadcast: " + extDevice);

        DeviceManager.getInstance().updateConnection(context, extDevice);
    }

    @Override
    protected String getProfileName() {
        return "HeadsetDevice";
    }
}
