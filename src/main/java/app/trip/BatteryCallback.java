/*
 * Ends the running trip when the battery monitor reports a low level. The trip event listener
 * first receives a cancelled status with source Low Battery, and then the tracker is stopped under
 * that label.
 */
package app.trip;

import com.melriro.mobile.devices.BatteryLevelMonitor;

class BatteryCallback implements BatteryLevelMonitor.BatteryLevelListener {

  final TripCallback tripCallback;

  BatteryCallback(final TripCallback tripCallback) {
    this.tripCallback = tripCallback;
  }

  @Override
  public void onLowBatteryState(boolean ok) {
    if (!ok) {
      tripCallback.tripEventListener.onTripEnded(tripCallback.context, "cancelled", "Low Battery");
      tripCallback.tripTracker.stopTrip(tripCallback.applicationContext, "Low Battery");
    }
  }
}
