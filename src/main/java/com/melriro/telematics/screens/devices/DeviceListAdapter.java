/*
 * Binds a list of external devices into RecyclerView rows that use the DeviceItemBinding layout.
 * onCreateViewHolder inflates the item layout and wraps its binding in a DeviceViewHolder.
 * onBindViewHolder sets the shared view model, the device and its linked vehicle name. It then
 * sets the type label, status text, status indicator and battery colour from three values: a
 * stored discarded-trip count, the configured discard limit and the battery threshold. The adapter
 * keeps the caller's list object itself, so getItemCount reflects any later changes the caller
 * makes to that list.
 */
package com.melriro.telematics.screens.devices;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norsatia.mobile.devices.ExternalDevice;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ColorResources;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.permissions.DeviceItemViewModel;
import com.melriro.telematics.databinding.DeviceItemBinding;
import com.melriro.utility.android.PreferenceUtils;

import java.util.ArrayList;

public final class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

  /**
   * Keeps the generated binding so that binding a row reaches its views through the binding's
   * fields rather than by looking them up.
   */
  public static final class DeviceViewHolder extends RecyclerView.ViewHolder {
    private DeviceItemBinding binding;

    public DeviceViewHolder(DeviceItemBinding itemDeviceBinding) {
      super(itemDeviceBinding.getRoot());
      this.binding = itemDeviceBinding;
    }

    public final DeviceItemBinding getBinding() {
      return binding;
    }
  }

  /**
   * Supplies the localized type and status strings; when it is null, those labels are set to null
   * text.
   */
  private DeviceItemViewModel resolver;
  /**
   * Positions passed to onBindViewHolder index straight into this list.
   */
  private ArrayList<ExternalDevice> devices;

  public DeviceListAdapter(DeviceItemViewModel resolver, ArrayList<ExternalDevice> externalDeviceList) {
    super();
    this.resolver = resolver;
    devices = externalDeviceList;
  }

  @Override
  public void onBindViewHolder(DeviceViewHolder holder, int position) {
    holder.getBinding().setViewModel(resolver);
    holder.getBinding().setDevice(devices.get(position));

    // The vehicle name is bound when the device's vehicle id resolves to a known vehicle, and cleared otherwise.
    if (Automobiles.getInstance().findById(devices.get(position).getVehicleId()) != null) {
      holder.getBinding().setVehicleName(Automobiles.getInstance().findById(devices.get(position).getVehicleId()).getDisplayName());
    } else {
      holder.getBinding().setVehicleName(null);
    }

    // Without a context the method stops after the vehicle name, so the type label, status and
    // colours keep whatever a previously bound device left on this recycled row.
    if (holder.getBinding().getRoot().getContext() == null) {
      return;
    }
    // The discarded-trip count is read from preferences under the key countTripsDiscarded and
    // compared against a long limit from AppConfig.
    int tripsDiscarded = PreferenceUtils.getInt(
        holder.getBinding().getRoot().getContext(),
        "countTripsDiscarded"
    );
    long discardLimit = AppConfig.getInstance(holder.getBinding().getRoot().getContext()).getDiscardedTripLimit();
    long batteryThreshold = AppConfig.getInstance(holder.getBinding().getRoot().getContext()).getBatteryThreshold();

    // Type label: WedgeDevice shows the drive-dot string, 12VDongle or AclDevice shows the
    // rescue-dongle string, and any other type shows the device's own name.
    if (devices.get(position).isSameType("WedgeDevice")) {
      holder.getBinding().txtDeviceType.setText(resolver == null ? null
          : resolver.getString(StringResources.driveDot_device));
    } else if (devices.get(position).isSameType("12VDongle") ||
        devices.get(position).isSameType("AclDevice")) {
      holder.getBinding().txtDeviceType.setText(resolver == null ? null
          : resolver.getString(StringResources.rescue_dongle));
    } else {
      holder.getBinding().txtDeviceType.setText(devices.get(position).getName());
    }

    // The device shows as connected while the discarded trip count stays below the configured limit
    if (tripsDiscarded < discardLimit) {
      // In the connected case only WedgeDevice rows look at the battery: a level strictly above
      // the threshold gives green, and an equal or lower level gives red. For example, threshold
      // 20 and level 20 gives red. Every other device type is green here.
      if (devices.get(position).isSameType("WedgeDevice")) {
        if (devices.get(position).getBatteryLevel() > batteryThreshold) {
          holder.getBinding().txtStatusIndicator.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_green,
              0,
              0,
              0);
          holder.getBinding().txtBatteryLevel.setTextColor(ContextCompat.getColor(holder.getBinding()
                  .getRoot()
                  .getContext(),
              ColorResources.permissions_green));
        } else {
          holder.getBinding().txtStatusIndicator.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_red,
              0,
              0,
              0);
          holder.getBinding().txtBatteryLevel.setTextColor(ContextCompat.getColor(holder.getBinding()
                  .getRoot()
                  .getContext(),
              ColorResources.permissions_red));
        }
      } else {
        holder.getBinding().txtStatusIndicator.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_green,
            0,
            0,
            0);
        holder.getBinding().txtBatteryLevel.setTextColor(ContextCompat.getColor(holder.getBinding()
                .getRoot()
                .getContext(),
            ColorResources.permissions_green));
      }
      holder.getBinding().txtDeviceStatus.setTextColor(ContextCompat.getColor(holder.getBinding()
              .getRoot()
              .getContext(),
          ColorResources.permissions_green));

      holder.getBinding().txtDeviceStatus.setText(resolver == null ? null
          : resolver.getString(StringResources.str_connected));

    } else {

      // When disconnected, the battery text colour follows the threshold for every device type.
      // The indicator still ends up red in both branches because it is set red again after this
      // block.
      if (devices.get(position).getBatteryLevel() > batteryThreshold) {
        holder.getBinding().txtStatusIndicator.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_green,
            0,
            0,
            0);
        holder.getBinding().txtBatteryLevel.setTextColor(ContextCompat.getColor(holder.getBinding()
                .getRoot()
                .getContext(),
            ColorResources.permissions_green));
      } else {
        holder.getBinding().txtStatusIndicator.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_red,
            0,
            0,
            0);
        holder.getBinding().txtBatteryLevel.setTextColor(ContextCompat.getColor(holder.getBinding()
                .getRoot()
                .getContext(),
            ColorResources.permissions_red));
      }

      holder.getBinding().txtDeviceStatus.setTextColor(ContextCompat.getColor(holder.getBinding()
              .getRoot()
              .getContext(),
          ColorResources.permissions_red));
      // A disconnected device always shows the red indicator, whatever its battery level.
      holder.getBinding().txtStatusIndicator.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_red,
          0,
          0,
          0);
      holder.getBinding().txtDeviceStatus.setText(resolver == null ? null : resolver.getString(StringResources.str_disconnected));
    }
  }

  @Override
  public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToParent is false because the RecyclerView adds the row view to the parent itself.
    ViewDataBinding binding = DataBindingUtil.inflate(
        LayoutInflater.from(parent.getContext()),
        LayoutIds.item_device,
        parent,
        false
    );
    // The cast holds only while item_device is the layout whose generated binding class is
    // DeviceItemBinding.
    DeviceItemBinding itemDeviceBinding = (DeviceItemBinding) binding;

    return new DeviceViewHolder(itemDeviceBinding);
  }

  @Override
  public int getItemCount() {
    return devices.size();
  }

}
