/*
 * Tracks ACL-level Bluetooth connections from system broadcasts by keeping the addresses of
 * connected devices in a string-set preference, and answers verifyDevices from that set instead of
 * scanning. Connect and disconnect broadcasts add or remove the address and forward the device to
 * DeviceManager as an "AclDevice"; a boot broadcast resets the set. BluetoothLeProvider reads and
 * writes the same preference key, so both share one address set.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import app.text.log.Logger;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.DeviceScanner;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.telematics.screens.Permission;
import com.melriro.utility.android.PreferenceUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BluetoothAclProvider extends BluetoothProviderBroadcastReceiver implements DeviceScanner {
    private static final String TAG = BluetoothAclProvider.class.getSimpleName();

    /**
     * Returns a new HashSet, empty when nothing is stored, so callers can change it before writing
     * it back.
     */
    private HashSet<String> getConnectedAddresses(Context context) {
        Set<String> stored = PreferenceUtils.getStringSet(context, "cidd.edbr.connected");

        return stored != null ? new HashSet<>(stored) : new HashSet<>();
    }

    private void updateConnection(Context context, ExternalDevice device, boolean connected) {
        Logger.debug(TAG, "Bluetooth " + device);

        device.setType("AclDevice");

        // Read, change, write back: the whole set is stored again on each broadcast. Adding a
        // known address or removing an unknown one leaves the set as it was.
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
        return Collections.singletonList(Permission.BLUETOOTH);
    }

    @Override
    public boolean isKnownDevice(String type) {
        // The argument is used as a regular expression that must match the whole word "AclDevice",
        // so the check is case-sensitive.
        return "AclDevice".matches(type);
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
                // Writes null over the stored set at boot, dropping addresses saved before the
                // restart.
                PreferenceUtils.putStringSet(context, "cidd.edbr.connected", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void startScan(Context context, long timeout, DeviceListener listener, ScanCallback callback) {
        // No scanning necessary, just notify callback that we are done
        callback.onScanComplete();
    }

    @Override
    public void verifyDevices(Context context, ExternalDevices devices, long timeout, DeviceListener listener) {
        // Report the first known device whose address is stored as connected
        for (String address : getConnectedAddresses(context)) {
            ExternalDevice device = devices.getByAddress(address);

            if (device != null) {
                listener.onDeviceFound(device);
                return;
            }
        }

        listener.onDeviceFound(null);
    }

    @Override
    public void stop(Context context) {
        // Nothing to do
    }
}
