package com.melriro.telematics.data.permissions;

import android.content.Context;

import androidx.databinding.BaseObservable;

import com.norsatia.mobile.devices.ExternalDevice;

/**
 * The view model of a device row (device list, permissions screen): the device's name, type and
 * id, texts for the row, and what happens when the row's permission switch is toggled.
 */
public class DeviceItemViewModel extends BaseObservable {

    public interface PermissionToggleListener {
        void onPermissionToggled(PermissionsModel state);
    }

    private final Context context;
    private ExternalDevice device;
    private PermissionToggleListener listener;

    public DeviceItemViewModel(Context context) {
        this(context, null);
    }

    public DeviceItemViewModel(Context context, ExternalDevice device) {
        this.context = context;
        this.device = device;
    }

    public ExternalDevice getDevice() {
        return device;
    }

    public void setDevice(ExternalDevice device) {
        this.device = device;
        notifyChange();
    }

    public void setPermissionToggleListener(PermissionToggleListener listener) {
        this.listener = listener;
    }

    public String getDeviceName() {
        return device != null ? device.getName() : null;
    }

    public String getDeviceType() {
        return device != null ? device.getType() : null;
    }

    public String getDeviceId() {
        return device != null ? device.getAddress() : null;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * The row's permission switch was toggled (the state already holds the new checked value).
     */
    public void onPermissionToggled(PermissionsModel state) {
        if (listener != null) {
            listener.onPermissionToggled(state);
        }
    }
}
