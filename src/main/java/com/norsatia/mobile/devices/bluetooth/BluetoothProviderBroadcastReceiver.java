package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsatia.mobile.devices.ExternalDevice;

/**
 * Broadcast receiver that converts the Bluetooth device extra of a broadcast
 * and hands the broadcast to the subclass.
 */
public abstract class BluetoothProviderBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored. The device is null when the intent has no
        // device extra, as with boot completed.
        if (intent != null && intent.getAction() != null) {
            BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Every provider gets the device from toBleExternalDevice, and subclasses set their
            // own type afterwards.
            handleBroadcast(context, intent.getAction(), intent, btDevice != null ? WedgeConnector.toBleExternalDevice(btDevice) : null);
        }
    }

    protected abstract void handleBroadcast(Context context, String action, Intent intent, ExternalDevice extDevice);
}
