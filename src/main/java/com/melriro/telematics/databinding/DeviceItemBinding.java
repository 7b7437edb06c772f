/*
 * Binds a device row's text views from the device and the vehicle name set on the binding. Each
 * setter stores its value and calls invalidateAll, which marks the binding dirty and requests a
 * rebind. executeBindings later writes the name, battery and vehicle texts and clears the flag
 * that hasPendingBindings reports.
 */
package com.melriro.telematics.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.melriro.telematics.ViewIds;
import com.melriro.telematics.data.permissions.DeviceItemViewModel;
import com.norsatia.mobile.devices.ExternalDevice;

/**
 * The binding of the item_device layout (a row of the device list): the device's name and battery
 * level and the vehicle's name are bound; the list adapter sets the type and status texts itself.
 * Views by id: txt_device_name, txt_device_type, txt_status_indicator, txt_battery_level,
 * txt_device_status, txt_vehicle_name (those missing from the layout are skipped).
 */
public class DeviceItemBinding extends ViewDataBinding {
    public final TextView txtDeviceName;
    public final TextView txtDeviceType;
    public final TextView txtStatusIndicator;
    public final TextView txtBatteryLevel;
    public final TextView txtDeviceStatus;
    public final TextView txtVehicleName;

    protected DeviceItemViewModel mViewModel;
    protected ExternalDevice mDevice;
    protected String mVehicleName;
    private boolean dirty = true;

    public DeviceItemBinding(Object bindingComponent, View root) {
        // No observable fields are tracked (0 local fields) and onFieldChange always returns
        // false, so changes inside the device or view model do not rebind the row; only the
        // setters below do.
        super(bindingComponent, root, 0);
        // findViewById gives null for an id the inflated layout lacks, which is why every view is
        // null-checked before it is written.
        txtDeviceName = root.findViewById(ViewIds.txt_device_name);
        txtDeviceType = root.findViewById(ViewIds.txt_device_type);
        txtStatusIndicator = root.findViewById(ViewIds.txt_status_indicator);
        txtBatteryLevel = root.findViewById(ViewIds.txt_battery_level);
        txtDeviceStatus = root.findViewById(ViewIds.txt_device_status);
        txtVehicleName = root.findViewById(ViewIds.txt_vehicle_name);
        // setRootTag stores this binding on the root view, so DataBindingUtil can find it again
        // from that view.
        setRootTag(root);
    }

    public DeviceItemViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(DeviceItemViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    public ExternalDevice getDevice() {
        return mDevice;
    }

    public void setDevice(ExternalDevice device) {
        mDevice = device;
        invalidateAll();
    }

    public void setVehicleName(String vehicleName) {
        mVehicleName = vehicleName;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Cleared at the start of the pass, so hasPendingBindings reports false once the views
        // have been written and true again after the next setter call.
        dirty = false;
        if (txtDeviceName != null) {
            TextViewBindingAdapter.setText(txtDeviceName, mDevice != null ? mDevice.getName() : null);
        }
        if (txtBatteryLevel != null) {
            // A negative battery level or no device gives null, which clears the view; e.g. a
            // level of 57 shows "57%", while −1 shows nothing.
            TextViewBindingAdapter.setText(txtBatteryLevel, mDevice != null && mDevice.getBatteryLevel() >= 0
                    ? mDevice.getBatteryLevel() + "%" : null);
        }
        if (txtVehicleName != null) {
            TextViewBindingAdapter.setText(txtVehicleName, mVehicleName);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }
}
