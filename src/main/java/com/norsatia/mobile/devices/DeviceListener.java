/*
 * Receives each device a scan or verification reports; it can be called with null.
 */
package com.norsatia.mobile.devices;

public interface DeviceListener {
    void onDeviceFound(ExternalDevice externalDevice);
}
