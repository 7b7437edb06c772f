/*
 * Finds devices connected over a Bluetooth profile, such as A2DP or headset, by asking the adapter
 * for a profile proxy and walking its connected devices. It also turns profile connection
 * broadcasts into onProfileStateChanged calls. queryProfileDevices sets the searching flag, and
 * the callbacks of findFirstDevice and findMatchingDevice clear it once they have a device, which
 * ends the walk over the proxy's list. Subclasses give the profile name and handle state changes.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import app.text.TextUtils2;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.DeviceScanner;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.telematics.screens.Permission;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

abstract public class BluetoothProfileProvider extends BluetoothProviderBroadcastReceiver {

    /**
     * Set by queryProfileDevices and read by the proxy listener after each device; the device
     * callbacks clear it to end the loop early.
     */
    private volatile boolean searching;
    /**
     * Timer of the last findFirstDevice with a non-zero timeout; each call replaces it.
     */
    Timer timeoutTimer;

    private interface DeviceCallback {
        void onDevice(BluetoothDevice device);
    }

    private void clearSearching() {
        searching = false;
    }

    public List<Permission> getDevices() {
        return Collections.singletonList(Permission.BLUETOOTH);
    }

    public boolean isKnownDevice(String type) {
        return TextUtils2.isSameTextIgnoreCase(type, getProfileName());
    }

    @Override
    protected void handleBroadcast(Context context, String action, Intent intent, ExternalDevice extDevice) {
        if (extDevice == null) {
            return;
        }

        // A missing state extra defaults to STATE_DISCONNECTING, which counts as not connected and
        // is not passed on. Only fully connected and fully disconnected states reach
        // onProfileStateChanged; for example, STATE_CONNECTING sets connected to false and is
        // dropped.
        if (action.matches(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                || action.matches(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            //noinspection ResourceType
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTING);
            extDevice.setConnected(state == BluetoothProfile.STATE_CONNECTED);

            if (extDevice.isConnected() || state == BluetoothProfile.STATE_DISCONNECTED) {
                onProfileStateChanged(context, extDevice, extDevice.isConnected());
            }
        }
    }

    protected void queryProfileDevices(final Context context, final int profileProxy, final int desiredState, final DeviceCallback callback) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is off or the profile is not in desiredState, nothing happens: the
        // callback is never called.
        if (adapter.isEnabled() && adapter.getProfileConnectionState(profileProxy) == desiredState) {
            searching = true;

            // A false return means the proxy cannot be bound; the callback then gets null once.
            if (!adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    for (BluetoothDevice device : proxy.getConnectedDevices()) {
                        callback.onDevice(device);

                        if (!searching) {
                            break;// Quit early
                        }
                    }

                    // The proxy is closed after the walk, whether it ended early or not.
                    adapter.closeProfileProxy(profile, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // Nothing to do
                }
            }, profileProxy)) {
                callback.onDevice(null);
            }
        }
    }

    /**
     * Finding a device does not signal completion. With a timeout of 0 and a bound proxy,
     * onScanComplete is not called at all.
     */
    protected void findFirstDevice(Context context, final String type, int profileProxy, int desiredState, long timeout,
            final DeviceListener listener, final DeviceScanner.ScanCallback callback) {
        // Completion is reported once per run, by whichever of the two paths below comes first.
        final java.util.concurrent.atomic.AtomicBoolean completed = new java.util.concurrent.atomic.AtomicBoolean();
        queryProfileDevices(context, profileProxy, desiredState, new DeviceCallback() {
            @Override
            public void onDevice(BluetoothDevice device) {
                if (device != null) {
                    // First found device will do
                    listener.onDeviceFound(WedgeConnector.toExternalDevice(device, type));
                    clearSearching();
                } else {
                    // Profile proxy not available
                    if (completed.compareAndSet(false, true)) callback.onScanComplete();
                }
            }
        });

        if (timeout != 0) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (completed.compareAndSet(false, true)) callback.onScanComplete();
                }
            }, timeout);
        }
    }

    /**
     * Reports the first connected device whose address is in devices; connected devices outside
     * the set are skipped without a call. If none match, the listener is not called, and null is
     * sent only when the proxy is unavailable.
     */
    protected void findMatchingDevice(
            Context context, int profileProxy, int desiredState, final ExternalDevices devices, long timeout, final DeviceListener listener) {
        // Check if any of the devices is already connected
        queryProfileDevices(context, profileProxy, desiredState, new BluetoothProfileProvider.DeviceCallback() {
            @Override
            public void onDevice(BluetoothDevice device) {
                if (device != null) {
                    if (devices.containsAddress(device.getAddress())) {
                        listener.onDeviceFound(devices.getByAddress(device.getAddress()));
                        clearSearching();// Stop scan
                    }
                } else {
                    listener.onDeviceFound(null);
                }
            }
        });
    }

    // Implementation specific methods

    protected abstract void onProfileStateChanged(Context context, ExternalDevice extDevice, boolean connected);

    /**
     * Compared case-insensitively with device types in isKnownDevice.
     */
    protected abstract String getProfileName();
}
