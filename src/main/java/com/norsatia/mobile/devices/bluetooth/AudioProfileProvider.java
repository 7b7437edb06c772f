/*
 * Exposes connected A2DP audio devices. startScan reports the first connected device with type
 * "AudioDevice", verifyDevices reports the connected one that is in the given set, and profile
 * broadcasts are passed to DeviceManager with that type.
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

public class AudioProfileProvider extends BluetoothProfileProvider implements DeviceScanner {
    private static final String TAG = AudioProfileProvider.class.getSimpleName();

    @Override
    public void startScan(Context context, long timeout, DeviceListener listener, ScanCallback callback) {
        // Looks only when the A2DP profile is in the connected state; completion comes from a
        // missing proxy or the timeout.
        super.findFirstDevice(context, "AudioDevice", BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED, timeout, listener, callback);
    }

    @Override
    public void stop(Context context) {
        // Nothing to do
    }

    @Override
    public void verifyDevices(Context context, ExternalDevices devices, long timeout, DeviceListener listener) {
        super.findMatchingDevice(context, BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED, devices, timeout, listener);
    }

    @Override
    protected void onProfileStateChanged(Context context, ExternalDevice device, boolean connected) {
        // The type is set before the update, so DeviceManager sees the device as an audio device.
        device.setType("AudioDevice");

        Logger.debug(TAG, "Bluetooth audio broadcast: " + device);

        DeviceManager.getInstance().updateConnection(context, device);
    }

    @Override
    protected String getProfileName() {
        return "AudioDevice";
    }
}
