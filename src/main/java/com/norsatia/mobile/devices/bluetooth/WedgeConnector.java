/*
 * Static helpers around the default Bluetooth adapter and wedge devices. fetchBatteryAndVersion
 * creates a manager, keeps it in the static field and queues a direct connection. Once connected,
 * it fetches the battery level and firmware version, writes them into the saved device with the
 * same address, can start an update, and then resets the manager. disconnect acts on whichever
 * manager that field last held. setAdapterEnabled switches the adapter only when a stored
 * preference flag is true, and startFirmwareUpdate works through its own manager, which the field
 * never holds.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.ble.wedge.WedgeDevice;
import com.melriro.ble.wedge.WedgeManager;
import com.melriro.utility.android.PreferenceUtils;

import app.text.TextUtils2;
import app.text.log.Logger;

import no.nordicsemi.android.ble.ConnectRequest;

/**
 * This class retrieves metadata from the wedge. It uses {@link WedgeManager} from the
 * wedge library to facilitate communication with the wedge device.
 */

public class WedgeConnector
{
    public static final String TAG = "h";
    /**
     * Assigned only by fetchBatteryAndVersion and never cleared, so after a fetch has finished it
     * still holds that manager.
     */
    private static WedgeManager wedge;

    public static boolean hasBluetoothPermission(Context context)
    {
        return PreferenceUtils.getBoolean(context, "bluetooth.control.permission");
    }

    /**
     * Attempts to force a disconnect from the wedge device.
     */
    public static void disconnect()
    {
        Logger.debug(TAG, "Attempting to disconnect from wedge.");

        // Null only before any fetch has stored a manager; after that, resetState is called on the
        // latest one even if its work has already ended.
        if(wedge != null)
            wedge.resetState();
        else
            Logger.debug(TAG, "Wedge not connected");
    }

    public static void setAdapterEnabled(final Context context, final boolean enable, final Runnable onDone)
    {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

        if (defaultAdapter != null)
        {
            // If the adapter is already in the requested state, onDone runs at once on the
            // caller's thread; with no adapter, nothing runs at all.
            if (defaultAdapter.isEnabled() != enable)
            {
                // Without the stored flag, the adapter is left as it is and onDone is never
                // called.
                if (WedgeConnector.hasBluetoothPermission(context))
                {
                    // The receiver is registered before enable() or disable() so their broadcast
                    // cannot be missed. It handles only the first state-change broadcast, which
                    // may report an intermediate turning-on or turning-off state, then unregisters
                    // itself and posts onDone 3000 ms later on the main thread, where onReceive is
                    // delivered.
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context2, Intent intent) {
                            if (onDone != null) {
                                new Handler().postDelayed(onDone, 3000);
                            }
                            context2.unregisterReceiver(this);
                        }
                    }, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

                    if (enable)
                        defaultAdapter.enable();
                    else
                        defaultAdapter.disable();
                }
            } else if (onDone != null)
                onDone.run();
        }
    }

    /**
     * Connects to the wedge, reads its battery level and firmware version, stores them with the
     * saved device and optionally starts a firmware update.
     */
    public static void fetchBatteryAndVersion(Context context, ExternalDevice externalDevice, Boolean requestFirmwareUpdate)
    {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

        // Devices of any other type take the same error branch as a missing adapter, and no
        // connection is made.
        if (defaultAdapter != null && TextUtils2.isSameText(externalDevice.getType(), "WedgeDevice"))
        {
            Logger.debug(TAG, "Attempting to fetch battery and version from: " + externalDevice.getName() + "-" + externalDevice.getAddress());

            // getRemoteDevice throws IllegalArgumentException if the stored address is not a valid
            // Bluetooth address.
            BluetoothDevice bluetoothDevice = defaultAdapter.getRemoteDevice(externalDevice.getAddress());
            // Stored in the static field so disconnect() reaches this connection; the callbacks
            // below use the local reference.
            final WedgeManager manager = new WedgeManager(context, WedgeDevice.FACTORY.create(externalDevice.getName(),
                    externalDevice.getAddress(), externalDevice.getInfo(), externalDevice.getVehicleId(),
                    externalDevice.isConnected(), bluetoothDevice));
            wedge = manager;
            ConnectRequest connectRequest = manager.connect(bluetoothDevice);
            // This is a direct connect bounded by 15000 ms; if it fails, only the fail callback
            // logs, no fetch happens, and the manager stays in the static field.
            connectRequest.useAutoConnect(false);
            connectRequest.timeout(15000);
            connectRequest.done((connectedDevice) ->
            {
                // The saved list is read once when the connection succeeds, and this same object
                // is written back whole after the matching device is updated.
                ExternalDevices externalDevices = DeviceManager.getInstance().loadDevices(context);
                Logger.debug(TAG, "Device connected :: " + connectedDevice.getAddress());
                Logger.debug(TAG, "Attempting to retrieve firmware version and battery level from device: " + connectedDevice.getAddress());

                // Fetch info from wedge and save it to the device associated with it
                manager.fetchInfo((status, batteryPercent) ->
                {
                    // On failure nothing is saved, but the manager is still reset below.
                    if (status)
                    {
                        Logger.debug(TAG, "wedge battery level = " + batteryPercent);
                        Logger.debug(TAG, "wedge firmware version = " + manager.getFirmwareVersion());

                        // Only a wedge already saved under this address is updated; for an unknown
                        // address the list is not saved.
                        if (externalDevices.containsAddress(connectedDevice.getAddress()) && externalDevices.getByAddress(connectedDevice.getAddress()) != null)
                        {
                            ExternalDevice storedDevice = externalDevices.getByAddress(connectedDevice.getAddress());

                            if (storedDevice != null)
                            {
                                // Store battery level and firmware version
                                storedDevice.setBatteryLevel(batteryPercent);
                                storedDevice.setFirmwareVersion(manager.getFirmwareVersion());

                                // A null requestFirmwareUpdate would throw NullPointerException
                                // when the check below unboxes it; true starts the update with the
                                // device just saved, which carries the version that was read.
                                DeviceManager.getInstance().saveDevices(context, externalDevices);

                                /*
                                 * If a firmware update was requested for this wedge, begin an update if required.
                                 */
                                if(requestFirmwareUpdate)
                                    WedgeConnector.startFirmwareUpdate(context, storedDevice);
                            }
                        }
                    }
                    else
                        Logger.error(TAG, "FAILED TO GET battery level");

                    Logger.debug(TAG, "Work finished");
                    Logger.debug(TAG, "Disconnecting from wedge device");
                    // This runs after both outcomes of the fetch and ends this connection; any
                    // update started above was given its own manager.
                    manager.resetState();
                    return null;
                });
            });
            connectRequest.fail((failedDevice, errorCode) ->
                    Logger.error(TAG, "BTLE connection request failed, status "+errorCode));
            // Nothing is sent until the request is enqueued, so every option and callback is
            // attached first.
            connectRequest.enqueue();
        }
        else
            Logger.error(TAG, "Bluetooth Adapter is null!");
    }

    static ExternalDevice toBleExternalDevice(final BluetoothDevice device)
    {
        return toExternalDevice(device, "BleDevice");
    }

    /**
     * Takes the name and address from the Bluetooth device and tags it with the given profile;
     * toBleExternalDevice passes "BleDevice".
     */
    static ExternalDevice toExternalDevice(final BluetoothDevice device, final String profile)
    {
        return new ExternalDevice(device.getName(), device.getAddress(), profile, null, null, true);
    }

    public static boolean isBluetoothEnabled()
    {
        // This is false when the device has no Bluetooth adapter, as well as when the adapter is
        // off.
        return (BluetoothAdapter.getDefaultAdapter() != null) && (BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    public static void startFirmwareUpdate(final Context context, final ExternalDevice externalDevice)
    {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

        if (defaultAdapter != null)
        {
            Logger.log(TAG, "Starting wedge firmware update.");

            BluetoothDevice bluetoothDevice = defaultAdapter.getRemoteDevice(externalDevice.getAddress());
            WedgeManager wedgeManager = new WedgeManager(context, WedgeDevice.FACTORY.create(externalDevice.getName(),
                    externalDevice.getAddress(), externalDevice.getInfo(), externalDevice.getVehicleId(),
                    externalDevice.isConnected(), bluetoothDevice));
            // The version and the progress listener are set before startDfuIfNeeded runs; without
            // an adapter, no update is attempted.
            wedgeManager.setFirmwareVersion(externalDevice.getFirmwareVersion());
            // The update's progress (its completion stores the new version) reaches this manager's listener.
            WedgeManager.registerProgressListener(context);
            wedgeManager.startDfuIfNeeded();
        }
    }
}
