/*
 * Turns devices built by the parent provider into twelve-volt dongle entries. toTwelveVoltDongle
 * accepts only names containing "UMS iPhone" or "UMS Android", ignoring case, removes the platform
 * word, sets the type to the same string getProfileName returns and, for the Android marker,
 * raises the address's last byte. A null device, a null name or any other name yields null. Scans
 * go through the parent's startScanSafely.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.content.Context;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.DeviceScanner;
import com.norsatia.mobile.devices.ExternalDevice;

import app.text.TextUtils2;
import app.text.log.Logger;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class Tep12VDongleProvider extends AllianzBleProvider
{
    private static final String TAG3 = Tep12VDongleProvider.class.getSimpleName();

    public static ExternalDevice toTwelveVoltDongle(final ExternalDevice device)
    {
        if ((device != null) && (device.getName() != null))
        {
            Logger.info(TAG3, "transmogrify: " + device);
            if (TextUtils2.containsIgnoreCase(device.getName(), "UMS iPhone"))
            {
                // Example: "UMS iPhone" becomes "UMS" and keeps its address unchanged.
                device.setName(device.getName().replace(" iPhone", ""));
                device.setType("12VDongle");

                return device;
            }
            else if (TextUtils2.containsIgnoreCase(device.getName(), "UMS Android"))
            {
                // The Android variant advertises an address one below the dongle's, so the last byte is incremented
                final int x = Integer.valueOf(device.getAddress().substring(device.getAddress().length() - 2), 16).intValue();
                device.setName(device.getName().replace(" Android", ""));
                // Example: an address ending "3F" gives 0x3F = 63, plus one is 64, written "40";
                // an ending of "FF" gives 256, which the mask turns into "00" while the earlier
                // bytes stay as they were. The last two characters must be hex, or Integer.valueOf
                // throws NumberFormatException.
                device.setAddress(device.getAddress().substring(0, device.getAddress().length() - 2) + String.format("%02X", (x + 1) & 0xFF));
                device.setType("12VDongle");

                return device;
            }
        }

        return null;
    }

    @Override
    public void startScan(final Context context, final long timeout, final DeviceListener listener, final DeviceScanner.ScanCallback callback)
    {
        super.startScanSafely(context, timeout, listener, callback);
    }

    @Override
    protected ExternalDevice toExternalDevice(final ScanResult scanResult, final boolean scanWhileStacking)
    {
        // Every device the parent builds passes through the conversion, so names without a marker
        // come back as null here.
        return toTwelveVoltDongle(super.toExternalDevice(scanResult, scanWhileStacking));
    }

    @Override
    public String getProfileName()
    {
        return "12VDongle";
    }
}
