/*
 * Holds the text shown for one permission, a header and description, a warning header and message,
 * plus a battery level kept as a string. All fields are set at construction and only the warning
 * message can change later; equals, hashCode and toString cover all six fields, so two instances
 * with the same text are interchangeable as map keys or list entries.
 */
package com.melriro.telematics.data.permissions;

import java.util.Objects;

public final class PermissionInfo {
    private String permissionName;
    private String infoHeader;
    private String infoDescription;
    private String warningHeader;
    private String warningMessage;
    private String batteryLevel;

    public PermissionInfo(String permissionName, String infoHeader, String infoDescription, String warningHeader,
            String warningMessage, String batteryLevel) {
        this.permissionName = permissionName;
        this.infoHeader = infoHeader;
        this.infoDescription = infoDescription;
        this.warningHeader = warningHeader;
        this.warningMessage = warningMessage;
        this.batteryLevel = batteryLevel;
    }

    /**
     * Empty texts with battery level "100".
     */
    public PermissionInfo() {
        this("", "", "", "", "", "100");
    }

    public final String getBatteryLevel() {
        return batteryLevel;
    }

    public final String getInfoDescription() {
        return infoDescription;
    }

    public final String getInfoHeader() {
        return infoHeader;
    }

    public final String getPermissionName() {
        return permissionName;
    }

    public final String getWarningHeader() {
        return warningHeader;
    }

    public final String getWarningMessage() {
        return warningMessage;
    }

    /**
     * Changing the message changes equals and hashCode, so an instance used as a hash key must be
     * removed before this call and re-added after.
     */
    public final void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is enough here because the class is final, so no subclass can break symmetry.
        if (!(o instanceof PermissionInfo)) return false;
        PermissionInfo other = (PermissionInfo) o;
        return Objects.equals(permissionName, other.permissionName)
                && Objects.equals(infoHeader, other.infoHeader)
                && Objects.equals(infoDescription, other.infoDescription)
                && Objects.equals(warningHeader, other.warningHeader)
                && Objects.equals(warningMessage, other.warningMessage)
                && Objects.equals(batteryLevel, other.batteryLevel);
    }

    @Override
    public int hashCode() {
        // Folds each field in with the usual 31 multiplier; a null field adds 0, so an instance
        // with all fields null hashes to 0.
        int result = permissionName != null ? permissionName.hashCode() : 0;
        result = result * 31 + (infoHeader != null ? infoHeader.hashCode() : 0);
        result = result * 31 + (infoDescription != null ? infoDescription.hashCode() : 0);
        result = result * 31 + (warningHeader != null ? warningHeader.hashCode() : 0);
        result = result * 31 + (warningMessage != null ? warningMessage.hashCode() : 0);
        result = result * 31 + (batteryLevel != null ? batteryLevel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label is PermissionHelperString, not the class name, so logs show that prefix.
        return "PermissionHelperString(permissionName=" + permissionName + ", infoHeader=" + infoHeader
                + ", infoDescription=" + infoDescription + ", warningHeader=" + warningHeader
                + ", warningMessage=" + warningMessage + ", batteryLevel=" + batteryLevel + ")";
    }
}
