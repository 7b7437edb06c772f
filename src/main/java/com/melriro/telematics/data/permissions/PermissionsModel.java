/*
 * Describes one row of a permissions list: its kind, display text, whether it is enabled and
 * checked, an optional external device, and an optional list of child models, which makes the rows
 * a tree. Only the checked flag can change after construction. equals and hashCode take in every
 * field, reaching into the PermissionInfo and, through the list, into each child in turn.
 */
package com.melriro.telematics.data.permissions;

import com.norsatia.mobile.devices.ExternalDevices;

import java.util.ArrayList;
import java.util.Objects;

public final class PermissionsModel {

    public enum ModelType {
        LOCATION_PERMISSIONS,
        PHYSICAL_ACTIVITY,
        LOCATION_SERVICES,
        BLUETOOTH,
        PHONE_BATTERY,
        DEVICE,
        OPTIMIZE_BATTERY,
        SUB_LOCATION_SERVICE,
        SUB_LOCATION_PERMISSION,
        SUB_BACKGROUND_LOCATION
    }

    private ModelType modelType;

    private PermissionInfo permissionHelper;

    private boolean isEnabled;

    private ExternalDevices externalDevices;

    private boolean isChecked;

    /**
     * Stored as the caller's list, not a copy, so later changes made through the caller's
     * reference show here; may be null.
     */
    private ArrayList<PermissionsModel> subPermissions;

    /**
     * No argument is checked; nulls are kept and handled as null by equals, hashCode and toString.
     */
    public PermissionsModel(ModelType modelType, PermissionInfo permissionHelper, boolean isEnabled, ExternalDevices externalDevices, boolean isChecked, ArrayList<PermissionsModel> subPermissionsList) {
        this.modelType = modelType;
        this.permissionHelper = permissionHelper;
        this.isEnabled = isEnabled;
        this.externalDevices = externalDevices;
        this.isChecked = isChecked;
        this.subPermissions = subPermissionsList;
    }

    public ExternalDevices getExternalDevices() {
        return externalDevices;
    }

    public ModelType getModelType() {
        return modelType;
    }

    public PermissionInfo getPermissionHelper() {
        return permissionHelper;
    }

    public ArrayList<PermissionsModel> getSubPermissions() {
        return subPermissions;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * isChecked is part of equals and hashCode, so toggling it changes the hash; a model held in a
     * hash set or as a map key should be taken out before this call and put back after.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermissionsModel)) return false;
        PermissionsModel other = (PermissionsModel) o;
        // Comparing subPermissions calls equals on each child, so the check walks the whole
        // subtree.
        return Objects.equals(modelType, other.modelType)
                && Objects.equals(permissionHelper, other.permissionHelper)
                && isEnabled == other.isEnabled
                && Objects.equals(externalDevices, other.externalDevices)
                && isChecked == other.isChecked
                && Objects.equals(subPermissions, other.subPermissions);
    }

    @Override
    public int hashCode() {
        int result = modelType != null ? modelType.hashCode() : 0;
        result = result * 31 + (permissionHelper != null ? permissionHelper.hashCode() : 0);
        result = result * 31 + (isEnabled ? 1 : 0);
        result = result * 31 + (externalDevices != null ? externalDevices.hashCode() : 0);
        result = result * 31 + (isChecked ? 1 : 0);
        // A null child list hashes as 0, while an empty one hashes as 1 per the List hashCode
        // contract.
        result = result * 31 + (subPermissions != null ? subPermissions.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The labels permissionHelperString and subPermissionsList differ from the getter names.
        return "PermissionsModel(modelType=" + modelType + ", permissionHelperString=" + permissionHelper
                + ", isEnabled=" + isEnabled + ", externalDevices=" + externalDevices + ", isChecked=" + isChecked
                + ", subPermissionsList=" + subPermissions + ")";
    }

}
