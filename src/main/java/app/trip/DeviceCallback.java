/*
 * Handles each result of the periodic device verification that runs during a trip. A found device
 * with a vehicle id becomes the tracker's destination; otherwise, if stopping on no device is
 * enabled, the trip is stopped. The tracker flags read here are reset by startScanning, so they
 * carry over between scan rounds.
 */
package app.trip;

import android.content.Context;

import app.text.log.Logger;
import app.text.TextUtils2;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.bluetooth.WedgeConnector;

class DeviceCallback implements DeviceListener {

  final TripTracker tripTracker;
  final Context context;
  final boolean stopOnNoDevice;

  DeviceCallback(
      final TripTracker tripTracker, final Context context, final boolean stopOnNoDevice) {
    this.tripTracker = tripTracker;
    this.context = context;
    this.stopOnNoDevice = stopOnNoDevice;
  }

  @Override
  public void onDeviceFound(ExternalDevice device) {
    Logger.debug(TripTracker.TAG, "Detected device " + device);
    if (device != null && device.getVehicleId() != null) {
      Logger.debug(TripTracker.TAG, "Verified vehicle " + device.getVehicleId());
      tripTracker.setDestination(device.getVehicleId());
      // if it's wedge, get battery level
      if (tripTracker.deviceVerified
          && !tripTracker.wedgeNotified
          && TextUtils2.isSameTextIgnoreCase(device.getType(), "WedgeDevice")) {
        WedgeConnector.fetchBatteryAndVersion(context, device, tripTracker.sendWedgeEvent);
        // fetch only once until scanning is started again
        tripTracker.wedgeNotified = true;
      }
      // set verification to true after successful verification
      tripTracker.deviceVerified = true;

    } else if (stopOnNoDevice) {
      Logger.info(
          TripTracker.TAG,
          "No device detected, stopping trip: "
              + (tripTracker.scanning ? "No device" : "Disconnected"));
      // scanning is true only until the first result, so a miss on the first round is reported as
      // No device and a later miss as Disconnected.
      tripTracker.stopTrip(context, (!tripTracker.scanning ? "Disconnected" : "No device"));
    }
    // later results no longer count as the first scan
    tripTracker.scanning = false;
  }
}
