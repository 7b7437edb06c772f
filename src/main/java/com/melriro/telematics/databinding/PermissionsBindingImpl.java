/*
 * Binds a DeviceItemViewModel and a PermissionsModel to a permission row, copying their values
 * into views when a rebind runs. Setters and change callbacks only set bits in dirtyFlags and
 * request a rebind; executeBindings then takes and clears the bits under a lock and updates only
 * the view groups whose bits are set. Device name, type and id go to four views, while the model's
 * checked and enabled state and its PermissionInfo strings go to the switch, the details layout
 * and five text views. Switch clicks and checked changes flow back through onClick and
 * checkedListener.
 */
package com.melriro.telematics.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BindingVariables;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.data.permissions.DeviceItemViewModel;
import com.melriro.telematics.data.permissions.PermissionInfo;
import com.melriro.telematics.data.permissions.PermissionsModel;
import com.melriro.telematics.generated.callback.ClickListener;

public class PermissionsBindingImpl extends PermissionsBinding implements ClickListener.ClickHandler {

    /**
     * Null because the layout has no included layouts to bind.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids without binding expressions to their slots in the array that mapBindings
        // fills; the views in slots 0 to 11 are found through tags, which the constructor then
        // clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.top_divider, 12);
        sViewsWithIds.put(ViewIds.item_permissions_iv_icon, 13);
        sViewsWithIds.put(ViewIds.txt_battery_percent, 14);
        sViewsWithIds.put(ViewIds.iv_info, 15);
        sViewsWithIds.put(ViewIds.recycler_view_devices, 16);
        sViewsWithIds.put(ViewIds.linear_layout_info, 17);
        sViewsWithIds.put(ViewIds.bottom_divider, 18);
        sViewsWithIds.put(ViewIds.linear_layout_instructions, 19);
    }

    private final View.OnClickListener clickListener;
    private final LinearLayout rootLayout;
    /**
     * Two-way path for the switch: when its checked state changes, the new value is written into
     * the current PermissionsModel, and with no model set the change is dropped.
     */
    private InverseBindingListener checkedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = permissionSwitch.isChecked();
            PermissionsModel state1 = mState;
            if (state1 != null) {
                state1.setChecked(checked);
            }
        }
    };
    // bit 0: deviceItem, bit 1: state, bit 2: rebind everything
    private long dirtyFlags = -1L;

    public PermissionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 20 is the size of the bindings array, slots 0 to 19, matching the highest slot 19 in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private PermissionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable local fields; only the device item is registered, in
        // slot 0.
        super(bindingComponent, root, 1, (View) bindings[18], (Button) bindings[11],
            (ImageView) bindings[13], (SwitchCompat) bindings[2], (TextView) bindings[1],
            (ImageView) bindings[15], (LinearLayout) bindings[5], (LinearLayout) bindings[17],
            (LinearLayout) bindings[19], (RecyclerView) bindings[16], (View) bindings[12],
            (TextView) bindings[14], (TextView) bindings[6], (TextView) bindings[4],
            (TextView) bindings[3], (TextView) bindings[8], (TextView) bindings[9],
            (TextView) bindings[10], (TextView) bindings[7]);
        this.actionButton.setTag(null);
        this.permissionSwitch.setTag(null);
        this.titleText.setTag(null);
        this.detailsLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.descriptionText.setTag(null);
        this.messageText.setTag(null);
        this.codeText.setTag(null);
        this.deviceNameText.setTag(null);
        this.deviceTypeText.setTag(null);
        this.deviceIdText.setTag(null);
        this.statusText.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // The ClickListener is built with this handler and id 1; onClick ignores the id.
        this.clickListener = new ClickListener(this, 1);
        // Runs last so the first rebind fills every view after all fields have been assigned.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onDeviceItemChanged((DeviceItemViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onDeviceItemChanged(DeviceItemViewModel deviceItem,
                                        int fieldId) {
        // Only a whole-object change (_all) marks the device item bit; a change reported for one
        // specific property returns false and causes no rebind.
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setState(PermissionsModel state) {
        this.mState = state;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(BindingVariables.state);
        super.requestRebind();
    }

    @Override
    public void setDeviceItem(DeviceItemViewModel deviceItem) {
        // Registers the new item in slot 0 so its _all notifications reach onDeviceItemChanged,
        // replacing any earlier item's registration.
        updateRegistration(0, deviceItem);
        this.mDeviceItem = deviceItem;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingVariables.deviceItem);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags with bit 2, which executeBindings treats as a
            // change to both variables plus the listener setup.
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onClick(int index, View button) {
        PermissionsModel state = mState;
        DeviceItemViewModel deviceItem = mDeviceItem;
        if (deviceItem != null) {
            deviceItem.onPermissionToggled(state);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a setter running during binding sets fresh
        // bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PermissionsModel state = mState;
        int stateChecked;
        boolean stateEnabled;
        boolean stateDisabled = false;
        int detailsViewVisibility = 0;
        PermissionInfo statePermissionHelper = null;
        String statePermissionHelperWarningMessage = null;
        String deviceItemDeviceName = null;
        String statePermissionHelperPermissionName = null;
        String statePermissionHelperInfoDescription = null;
        String statePermissionHelperWarningHeader = null;
        DeviceItemViewModel deviceItem = mDeviceItem;
        String statePermissionHelperInfoHeader = null;
        String deviceItemDeviceType = null;
        String deviceItemDeviceId = null;
        // Mask 6 covers bit 1 (state) and bit 2 (full rebind). Example: after setState alone the
        // flags are 2, so 2 & 6 = 2 updates the state views while 2 & 5 = 0 leaves the device
        // views alone.
        if ((dirtyFlags & 6L) != 0) {
            if (state != null) {
                stateChecked = state.isChecked() ? 1 : 0;
                stateEnabled = state.isEnabled();
                statePermissionHelper = state.getPermissionHelper();
            } else {
                stateChecked = 0;
                stateEnabled = false;
            }
            if ((dirtyFlags & 6L) != 0) {
                if (stateEnabled) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
            // Details are shown only while the permission is not enabled.
            detailsViewVisibility = stateEnabled ? View.GONE : View.VISIBLE;
            stateDisabled = !stateEnabled;
            // Without a PermissionInfo the five strings stay null, so their text views are given
            // null text.
            if (statePermissionHelper != null) {
                statePermissionHelperWarningMessage = statePermissionHelper.getWarningMessage();
                statePermissionHelperPermissionName = statePermissionHelper.getPermissionName();
                statePermissionHelperInfoDescription = statePermissionHelper.getInfoDescription();
                statePermissionHelperWarningHeader = statePermissionHelper.getWarningHeader();
                statePermissionHelperInfoHeader = statePermissionHelper.getInfoHeader();
            }
        } else {
            stateChecked = 0;
            stateEnabled = false;
        }
        // Mask 5 covers bit 0 (device item) and bit 2 (full rebind); with a null item the three
        // strings stay null and the views are given null text.
        if ((dirtyFlags & 5L) != 0 && deviceItem != null) {
            deviceItemDeviceName = deviceItem.getDeviceName();
            deviceItemDeviceType = deviceItem.getDeviceType();
            deviceItemDeviceId = deviceItem.getDeviceId();
        }
        if ((dirtyFlags & 5L) != 0) {
            // The action button shows the device name as well.
            TextViewBindingAdapter.setText(this.actionButton, deviceItemDeviceName);
            TextViewBindingAdapter.setText(this.deviceNameText, deviceItemDeviceName);
            TextViewBindingAdapter.setText(this.deviceTypeText, deviceItemDeviceType);
            TextViewBindingAdapter.setText(this.deviceIdText, deviceItemDeviceId);
        }
        if ((dirtyFlags & 6L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.permissionSwitch, stateChecked != 0);
            // The third argument sets clickability, so the switch accepts clicks only while the
            // permission is not enabled.
            ViewBindingAdapter.setOnClick(this.permissionSwitch, this.clickListener, stateDisabled);
            TextViewBindingAdapter.setText(this.titleText, statePermissionHelperPermissionName);
            this.detailsLayout.setVisibility(detailsViewVisibility);
            // The text views do not match the PermissionInfo getters by name: descriptionText
            // shows the warning header, messageText the info description, codeText the info header
            // and statusText the warning message.
            TextViewBindingAdapter.setText(this.descriptionText, statePermissionHelperWarningHeader);
            TextViewBindingAdapter.setText(this.messageText, statePermissionHelperInfoDescription);
            TextViewBindingAdapter.setText(this.codeText, statePermissionHelperInfoHeader);
            TextViewBindingAdapter.setText(this.statusText, statePermissionHelperWarningMessage);
        }
        // Listener setup runs only when bit 2 is set, as after invalidateAll, so it is not
        // repeated on every state change.
        if ((dirtyFlags & 4L) != 0) {
            // No before-change listener is set; checkedListener is the inverse listener that
            // writes the switch's new value back to mState.
            CompoundButtonBindingAdapter.setListeners(this.permissionSwitch, null, this.checkedListener);
        }
    }
}
