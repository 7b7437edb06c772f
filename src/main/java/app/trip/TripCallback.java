/*
 * Receives trip lifecycle events from the recorder and sets up device and battery work around each
 * trip before passing the event on to the tracker's own listener. At the start of a trip it
 * watches the battery, drops any earlier wedge connection, clears the destination and starts
 * periodic device scanning; at the end it undoes each of these steps.
 */
package app.trip;

import android.content.Context;

import app.device.BatteryStatus;
import app.res.IntegerRes;
import app.text.log.Logger;

import com.norsatia.mobile.devices.bluetooth.WedgeConnector;
import com.norsatia.mobile.devices.DeviceManager;
import com.melriro.globaltrackingalgorithm.TripRecorder;
import com.melriro.globaltrackingalgorithm.persistance.Trip;

class TripCallback implements TripRecorder.TripListener {

  final TripTracker tripTracker;
  final Context context;
  final Context applicationContext;
  final TripEventListener tripEventListener;
  final boolean beaconMode;

  TripCallback(
      final TripTracker tripTracker,
      final Context applicationContext,
      final Context context,
      final TripEventListener tripEventListener,
      final boolean beaconMode) {
    this.tripTracker = tripTracker;
    this.applicationContext = applicationContext;
    this.context = context;
    this.tripEventListener = tripEventListener;
    this.beaconMode = beaconMode;
  }

  @Override
  public void onTripStarted(Trip trip) {
    Logger.debug(TripTracker.TAG, "Trip started");
    BatteryStatus bs = BatteryStatus.fromContext(applicationContext);
    Logger.info(
        TripTracker.TAG,
        "Battery level at TRIP START: " + bs.getPercent() + ",  state: " + bs.getStatusText());

    // Registered with the original context and removed at trip end by passing null, so low battery
    // ends a trip only while one is running.
    tripTracker.batteryMonitor.setListener(context, new BatteryCallback(this));
    // stop any previous connection
    WedgeConnector.disconnect();
    tripTracker.setDestination(null);
    // The scan period comes from integer resources and depends on beacon mode. beaconMode also
    // becomes the scan callback's stopOnNoDevice flag, so a missing device stops the trip only in
    // beacon mode.
    tripTracker.startScanning(
        applicationContext,
        beaconMode,
        applicationContext
            .getResources()
            .getInteger(
                beaconMode
                    ? IntegerRes.beacon_check_period
                    : IntegerRes.vehicle_verification_period));
    // relay to main callback
    tripTracker.tripListener.onTripStarted(trip);
  }

  @Override
  public void onTripUpdated(Trip trip) {
    // relay to main callback
    tripTracker.tripListener.onTripUpdated(trip);
    // Updates are always passed on, but they are logged only once the distance exceeds the
    // configured threshold.
    if (trip.getDistance() > tripTracker.getConfig().getThreshold()) {
      Logger.debug(TripTracker.TAG, "Trip status updated at distance:" + trip.getDistance() + "m");
    }
  }

  @Override
  public void onTripEnded(Trip trip) {
    tripTracker.batteryMonitor.setListener(context, null);
    BatteryStatus bs = BatteryStatus.fromContext(applicationContext);
    Logger.info(
        TripTracker.TAG,
        "Battery level at TRIP STOP: " + bs.getPercent() + ",  state: " + bs.getStatusText());

    // stop scanning if it's still happening
    tripTracker.stopScanning();
    DeviceManager.getInstance().stop(context);
    // relay to main callback
    tripTracker.tripListener.onTripEnded(trip);
    WedgeConnector.disconnect();
    // This is cleared after the relay, so the main listener can still read getVehicleId().
    tripTracker.vehicleId = null;
  }
}
