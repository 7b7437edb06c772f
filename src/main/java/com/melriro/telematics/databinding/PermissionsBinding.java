/*
 * Abstract data-binding holder for a permission row layout, keeping final references to its views
 * and the two bound variables. The constructor passes its first three arguments to ViewDataBinding
 * and stores each view argument in the matching field. A subclass supplies those views and
 * implements the two setters, which record a DeviceItemViewModel or a PermissionsModel and
 * schedule a rebind that copies their values into the views.
 */
package com.melriro.telematics.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.data.permissions.DeviceItemViewModel;
import com.melriro.telematics.data.permissions.PermissionsModel;

public abstract class PermissionsBinding extends ViewDataBinding {
    public final Button actionButton;
    public final View bottomDivider;
    public final TextView codeText;
    public final TextView batteryPercentText;
    public final TextView descriptionText;
    public final TextView deviceIdText;
    public final TextView deviceNameText;
    public final TextView deviceTypeText;
    public final LinearLayout detailsLayout;
    /**
     * mDeviceItem and mState stay null until the subclass's setters assign them, so code reading
     * them must handle null.
     */
    protected DeviceItemViewModel mDeviceItem;
    public final RecyclerView devicesRecycler;
    protected PermissionsModel mState;
    public final TextView messageText;
    public final ImageView infoIcon;
    public final LinearLayout infoLayout;
    public final LinearLayout instructionsLayout;
    public final ImageView permissionIcon;
    public final SwitchCompat permissionSwitch;
    public final TextView statusText;
    public final View topDivider;
    public final TextView titleText;

    /**
     * Parameters come in a different order from the field declarations; a subclass must pass views
     * in this parameter order, because swapping two views of the same type still compiles but
     * binds the wrong view.
     */
    protected PermissionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 View bottomDivider, Button actionButton,
                                 ImageView permissionIcon, SwitchCompat permissionSwitch,
                                 TextView title, ImageView infoIcon,
                                 LinearLayout detailsLayout, LinearLayout infoLayout,
                                 LinearLayout instructionsLayout, RecyclerView recyclerView,
                                 View topDivider, TextView batteryPercentText,
                                 TextView descriptionText, TextView messageText, TextView codeText,
                                 TextView deviceName, TextView deviceType, TextView deviceId,
                                 TextView statusText) {
        // _localFieldCount tells ViewDataBinding how many observable variables may be registered
        // for change tracking.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.bottomDivider = bottomDivider;
        this.permissionIcon = permissionIcon;
        this.permissionSwitch = permissionSwitch;
        this.titleText = title;
        this.topDivider = topDivider;
        this.devicesRecycler = recyclerView;
        this.batteryPercentText = batteryPercentText;
        this.descriptionText = descriptionText;
        this.infoIcon = infoIcon;
        this.infoLayout = infoLayout;
        this.instructionsLayout = instructionsLayout;
        this.detailsLayout = detailsLayout;
        this.messageText = messageText;
        this.codeText = codeText;
        this.deviceNameText = deviceName;
        this.deviceTypeText = deviceType;
        this.deviceIdText = deviceId;
        this.statusText = statusText;
    }

    public abstract void setDeviceItem(DeviceItemViewModel deviceItem);

    public abstract void setState(PermissionsModel state);
}
