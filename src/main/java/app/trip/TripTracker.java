package app.trip;

import android.content.Context;
import android.os.Build;

import app.res.IntegerRes;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.NotificationProvider;
import com.melriro.globaltrackingalgorithm.TripRecorder;
import com.melriro.mobile.devices.BatteryLevelMonitor;
import com.melriro.utility.android.PreferenceUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TripTracker extends TripRecorder {

  static final String TAG = "b";

  final TripListener tripListener;

  private String label;
  String vehicleId = null;
  private ScheduledThreadPoolExecutor scanExecutor;
  boolean scanning;
  boolean deviceVerified;
  boolean wedgeNotified;
  boolean sendWedgeEvent;
  final BatteryLevelMonitor batteryMonitor = new BatteryLevelMonitor();

  /**
   * Construct a TripTracker object with the specified context.
   *
   * @param context Context.
   * @param notificationProvider Notification provider.
   * @param beaconMode Is using beacon.
   * @param sendWedgeEvent Passed on when fetching the wedge battery level and version.
   * @param tripListener Trip status callback.
   * @param gtaListener GTA callback.
   * @param tripEventListener Trip event callback.
   */
  public TripTracker(
      Context context,
      NotificationProvider notificationProvider,
      final boolean beaconMode,
      final boolean sendWedgeEvent,
      TripListener tripListener,
      GtaListener gtaListener,
      final TripEventListener tripEventListener) {
    super(new GlobalTrackingConfig(null, null, null), null, null);
    this.tripListener = tripListener;
    this.sendWedgeEvent = sendWedgeEvent;
    setCallback(gtaListener);
    setNotificationProvider(notificationProvider);
    final Context finalContext = context.getApplicationContext();
    super.setListener(new TripCallback(this, finalContext, context, tripEventListener, beaconMode));
  }

  /**
   * With no stored devices nothing starts, and the scan flags keep their previous values.
   */
  final void startScanning(final Context context, final boolean beaconMode, final long interval) {
    // skip if there are no device to scan
    final ExternalDevices devices = DeviceManager.getInstance().loadDevices(context);
    // The flags are reset before the executor starts, so the first DeviceCallback sees scanning as
    // true and the vehicle as unverified.
    if (devices.size() > 0) {
      scanning = true;
      deviceVerified = false;
      wedgeNotified = false;
      setDestination(null);
      // A single thread runs the first verification immediately, then again every interval
      // milliseconds.
      scanExecutor = new ScheduledThreadPoolExecutor(1);
      scanExecutor.scheduleAtFixedRate(
          () ->
              DeviceManager.getInstance()
                  .verifyDevices(
                      context,
                      devices,
                      context.getResources()
                          .getInteger(
                              beaconMode
                                  ? IntegerRes.beacon_connect_timeout
                                  : IntegerRes.device_verify_timeout),
                      new DeviceCallback(this, context, beaconMode)),
          0,
          interval,
          TimeUnit.MILLISECONDS);
    }
  }

  final void stopScanning() {
    // Locks on tripListener. The null assignment makes a second call a no-op.
    synchronized (tripListener) {
      if (scanExecutor != null) {
        scanExecutor.shutdownNow();
        scanExecutor = null;
      }
    }
  }

  public void configureForTests(Context context) {
    // Runs only when the build fingerprint is exactly "robolectric".
    if (Build.FINGERPRINT.equals("robolectric")) {
      org.altbeacon.beacon.c.H(true);
    }
  }

  public String getLabel() {
    return label;
  }

  public String getVehicleId() {
    return vehicleId;
  }

  /**
   * Check if battery monitoring is ok.
   *
   * @param context Context
   * @return True if battery monitoring is ok, False otherwise.
   */
  public boolean isBatteryOk(final Context context) {
    return batteryMonitor.isBatteryOk(context);
  }

  /**
   * Check if device is currently snoozed.
   *
   * @param context Context
   * @return True if snoozed, else false.
   */
  public boolean isSnoozed(final Context context) {
    // A start of 0 means no snooze. The window is half-open: start 1000 with duration 500 covers
    // times 1000 to 1499.
    final long current = System.currentTimeMillis();
    // snooze config
    final long snoozeStart = PreferenceUtils.getLong(context, "cimt.key:snooze.start");
    // check if currently snoozed
    return snoozeStart != 0L
        && current >= snoozeStart
        && current < snoozeStart + PreferenceUtils.getLong(context, "cimt.key:snooze.duration");
  }

  /**
   * Set device snooze values and persist to preference.
   *
   * @param context Context
   * @param startTime Start time in milliseconds.
   * @param duration Duration from start time in milliseconds.
   */
  public void setSnooze(final Context context, final long startTime, final long duration) {
    // Both values are in milliseconds. A startTime of 0 turns snoozing off.
    PreferenceUtils.putLong(context, "cimt.key:snooze.start", startTime);
    PreferenceUtils.putLong(context, "cimt.key:snooze.duration", duration);
  }

  /**
   * Sets the label.
   *
   * @param label Label
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Called to start a trip from a specific source
   *
   * @param context Current context
   * @param source Source that starts the trip, kept as the label.
   */
  public void startTrip(final Context context, final String source) {
    // The source overwrites any earlier label, so the label always names the last start or stop
    // source.
    label = source;
    super.resumeDetection();
  }

  /**
   * Called to stop a trip from a specific source
   *
   * @param context Current context
   * @param source Source that stops the trip, kept as the label.
   */
  public void stopTrip(final Context context, final String source) {
    label = source;
    super.markNotDriving();
  }

  @Override
  public boolean setDestination(String vehicleId) {
    // Records the vehicle id before delegating, so setDestination(null) clears it.
    this.vehicleId = vehicleId;
    return super.setDestination(vehicleId);
  }
}
