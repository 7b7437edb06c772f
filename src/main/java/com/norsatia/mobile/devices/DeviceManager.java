/*
 * Fans out scanning, verification, stopping, permission listing and address checks to the
 * registered DeviceScanner objects. It also keeps the saved external devices as one JSON string in
 * preferences under the key ExternalDevices. startScan walks the scanners recursively and counts
 * pending completions in a shared AtomicInteger, so the caller's ScanCallback fires once, after
 * the last scanner completes. Saved devices are parsed again from preferences on every lookup.
 * updateConnection, onDeviceUpdated and addDevice each read the whole list, change it in memory
 * and write the whole list back.
 */
package com.norsatia.mobile.devices;

import android.content.Context;

import com.melriro.telematics.screens.Permission;
import com.melriro.utility.android.PreferenceUtils;

import app.text.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceManager implements DeviceScanner {
    private static final String LOG_TAG = "b";
    private static DeviceManager instance;
    /**
     * Counts scanners started in the current run that have not yet completed, plus one held by
     * startScan while scanners are still being started; only reaching zero fires the caller's
     * callback.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Kept in registration order; every fan-out visits the scanners in this order.
     */
    private final List<DeviceScanner> scanners = new ArrayList<>();

    private DeviceManager() {
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Adds a provider to the fan-out; every later scan, verification and stop reaches it.
     */
    public DeviceManager addScanner(DeviceScanner scanner) {
        // Null scanners and scanners already present (by equals) are ignored, so no scanner is
        // reached twice in one fan-out.
        if (scanner != null && !this.scanners.contains(scanner)) {
            this.scanners.add(scanner);
        }
        return this;
    }

    // Starts every remaining scanner; the callback fires once all of them have completed
    private void scanNext(final Context context, final Iterator<DeviceScanner> scanners, final long timeoutMs, final DeviceListener listener, final ScanCallback callback) {
        // Each level starts one scanner, so the recursion depth equals the scanner count; it ends
        // when the iterator is exhausted.
        if (scanners.hasNext()) {
            final DeviceScanner scanner = scanners.next();
            // The increment comes before startScan so a scanner that completes at once cannot drop
            // the count to zero early. With two such scanners the count goes 1, 2, 1, 2, 1, and
            // only startScan's own decrement reaches 0.
            this.pendingCount.incrementAndGet();
            scanner.startScan(context, timeoutMs, new DeviceListener() {
                @Override
                public void onDeviceFound(ExternalDevice device) {
                    if (device != null) {
                        Logger.verbose(DeviceManager.LOG_TAG, scanner.getClass().getSimpleName() + " detected: " + device);
                    }
                    // Null devices are still forwarded to the caller; only the log line is skipped
                    // for them.
                    listener.onDeviceFound(device);
                }
            }, new ScanCallback() {
                @Override
                public void onScanComplete() {
                    // Only the decrement that reaches zero fires the callback, so it runs once per
                    // run, on whatever thread the last scanner reports completion.
                    if (DeviceManager.this.pendingCount.decrementAndGet() == 0) {
                        callback.onScanComplete();
                    }
                }
            });
            // The next scanner is started as soon as this one's startScan returns, without waiting
            // for its completion.
            scanNext(context, scanners, timeoutMs, listener, callback);
        }
    }

    /**
     * Relays one scanner's verification result to the caller: a device after logging it, or null
     * with a warning when the scanner reports none.
     */
    private void verifyDevice(final Context context, final DeviceScanner nextDevice, final ExternalDevices externalDevices, long timeoutMs, final DeviceListener listener) {
        Logger.info(LOG_TAG, "verifyNextDevice Start " + nextDevice.getClass().getSimpleName());
        nextDevice.verifyDevices(context, externalDevices, timeoutMs, new DeviceListener() {
            @Override
            public void onDeviceFound(ExternalDevice device) {
                if (device != null) {
                    Logger.info(DeviceManager.LOG_TAG, "device: " + device.getName());
                    Logger.info(DeviceManager.LOG_TAG, "Verified vehicle " + device.getVehicleId() + " detected by " + nextDevice.getClass().getSimpleName() + ": " + device);
                    listener.onDeviceFound(device);
                    return;
                }
                Logger.warn(DeviceManager.LOG_TAG, "Not verified, no matching devices found");
                listener.onDeviceFound(null);
            }
        });
    }

    @Override
    public List<Permission> getDevices() {
        // The set merges permissions requested by more than one scanner so each appears once; the
        // order of the result is not kept.
        Set<Permission> set = new HashSet<>();
        for (DeviceScanner scanner : this.scanners) {
            if (scanner.getDevices() != null) {
                set.addAll(scanner.getDevices());
            }
        }
        // Returns null, not an empty list, when no scanner lists any permission.
        return set.size() > 0 ? new ArrayList<>(set) : null;
    }

    @Override
    public void stop(Context context) {
        for (DeviceScanner scanner : this.scanners) {
            scanner.stop(context);
        }
    }

    @Override
    public void startScan(Context context, long timeout, DeviceListener listener, ScanCallback callback) {
        // Each run starts counting from one, held until every scanner has been started.
        this.pendingCount.set(1);
        if (this.scanners.size() > 0) {
            scanNext(context, this.scanners.iterator(), timeout, listener, callback);
            // Releases the hold set above. If every scanner already completed synchronously, this
            // decrement reaches zero and the callback fires here instead of in a scanner's
            // completion.
            if (this.pendingCount.decrementAndGet() == 0) {
                callback.onScanComplete();
            }
        } else {
            // With no scanners the callback fires at once and the listener is never called.
            callback.onScanComplete();
        }
    }

    @Override
    public void verifyDevices(Context context, ExternalDevices devices, long timeout, DeviceListener listener) {
        Logger.info(LOG_TAG, "Start scan for verified devices");
        // Each scanner verifies independently, so the listener can be called once per scanner
        // report, for example with a device from one scanner and null from another.
        for (DeviceScanner scanner : this.scanners) {
            verifyDevice(context, scanner, devices, timeout, listener);
        }
    }

    @Override
    public boolean isKnownDevice(String address) {
        for (DeviceScanner scanner : this.scanners) {
            // Stops at the first scanner that recognises the address; returns false when there are
            // no scanners.
            if (scanner.isKnownDevice(address)) {
                return true;
            }
        }
        return false;
    }

    public ExternalDevice getDevice(Context context, String address) {
        // A null address gives null without reading preferences.
        if (address != null) {
            return loadDevices(context).getByAddress(address);
        }
        return null;
    }

    public ExternalDevices loadDevices(Context context) {
        // Builds a new collection from the stored JSON on each call; changes to it persist only
        // after they are passed to saveDevices.
        return new ExternalDevices(PreferenceUtils.getString(context, "ExternalDevices"));
    }

    public void updateConnection(Context context, ExternalDevice device) {
        // Only the connected flag is copied onto the saved record, so its other saved fields are
        // kept; addresses that are not saved are ignored.
        ExternalDevice currentDevice = getDevice(context, device.getAddress());
        if (currentDevice != null) {
            currentDevice.setConnected(device.isConnected());
            onDeviceUpdated(context, currentDevice);
        }
    }

    /**
     * Stores the updated device over the saved one with the same address; devices that are not
     * saved (such as the phone battery) are only logged.
     */
    public void onDeviceUpdated(Context context, ExternalDevice device) {
        ExternalDevices devices = loadDevices(context);
        // Checking containsAddress first means this method never adds a new address; only
        // addDevice does that.
        if (device != null && devices.containsAddress(device.getAddress())) {
            devices.add(device);
            saveDevices(context, devices);
        } else {
            Logger.debug(LOG_TAG, "Updated device not saved: " + device);
        }
    }

    /**
     * Stores a device (one newly associated with the vehicle) with the saved ones, over any saved
     * device with its address.
     */
    public void addDevice(Context context, ExternalDevice device) {
        ExternalDevices devices = loadDevices(context);
        devices.add(device);
        saveDevices(context, devices);
    }

    public void saveDevices(Context context, ExternalDevices devices) {
        // An empty collection's toJson gives null, so saving zero devices stores null under the
        // key.
        PreferenceUtils.putString(context, "ExternalDevices", devices != null ? devices.toJson() : null);
    }
}
