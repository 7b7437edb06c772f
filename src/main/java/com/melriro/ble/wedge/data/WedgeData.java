/*
 * Mutable holder for a serial, a firmware version and a battery level, any of which may be null.
 * Setters change one field at a time, and the mask constructor lets a caller force selected
 * arguments to null. equals, hashCode and toString all cover exactly these three fields, so
 * instances with equal fields compare equal and hash alike.
 */
package com.melriro.ble.wedge.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WedgeData {

    private String serial;
    private String firmwareVersion;
    private Integer batteryLevel;

    public final void setBatteryLevel(Integer value) {
        this.batteryLevel = value;
    }

    public final void setFirmwareVersion(String value) {
        this.firmwareVersion = value;
    }

    public final void setSerial(String value) {
        this.serial = value;
    }

    public WedgeData(String serial, String firmwareVersion, Integer batteryLevel) {
        super();
        this.serial = serial;
        this.firmwareVersion = firmwareVersion;
        this.batteryLevel = batteryLevel;
    }

    // Bits of defaultMask mark the arguments that fall back to null
    public WedgeData(String serial, String firmwareVersion, Integer batteryLevel, int defaultMask, DefaultConstructorMarker marker) {
        // Example: mask 7 (1|2|4) nulls all three arguments, while mask 4 keeps serial and
        // firmwareVersion and nulls only batteryLevel.
        this((defaultMask & 1) != 0 ? null : serial,
                (defaultMask & 2) != 0 ? null : firmwareVersion,
                (defaultMask & 4) != 0 ? null : batteryLevel);
    }

    /**
     * Leaves all three fields null.
     */
    public WedgeData() {
        super();
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof WedgeData) {
                WedgeData that = (WedgeData) other;
                // Intrinsics.areEqual treats two nulls as equal, so two all-null instances are
                // equal.
                if (Intrinsics.areEqual(serial, that.serial) && Intrinsics.areEqual(firmwareVersion, that.firmwareVersion) && Intrinsics.areEqual(batteryLevel, that.batteryLevel)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String serial = this.serial;
        // A null field adds 0, so an all-null instance hashes to (0*31+0)*31+0 = 0.
        int result = ((serial != null ? serial.hashCode() : 0) * 31);
        String firmwareVersion = this.firmwareVersion;
        result = ((result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0)) * 31);
        Integer batteryLevel = this.batteryLevel;
        return result + (batteryLevel != null ? batteryLevel.hashCode() : 0);
    }

    public String toString() {
        return "WedgeData(serial=" + this.serial + ", firmwareVersion=" + this.firmwareVersion + ", batteryLevel=" + this.batteryLevel + ")";
    }
}
