/*
 * Lists what each device provider implements so DeviceManager can fan out to it: permission
 * listing, address recognition, timed scanning with a completion callback, stopping, and
 * verification of saved devices.
 */
package com.norsatia.mobile.devices;

import android.content.Context;

import com.melriro.telematics.screens.Permission;

import java.util.List;

public interface DeviceScanner {

    public interface ScanCallback {
        void onScanComplete();
    }

    List<Permission> getDevices();

    boolean isKnownDevice(String address);

    void startScan(Context context, long timeoutMs, DeviceListener deviceListener, ScanCallback scanCallback);

    void stop(Context context);

    void verifyDevices(Context context, ExternalDevices externalDevices, long timeoutMs, DeviceListener deviceListener);
}
