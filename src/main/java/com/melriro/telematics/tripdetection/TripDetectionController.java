/*
 * Wires the trip tracker to app configuration, notifications, analytics and uploads. The
 * constructor builds a TripTracker whose trip callbacks lead to onTripPersisted and
 * onTripComplete, and whose readiness and error callbacks lead to onTripStart and onTripError.
 * startDetection only builds the feature configuration and provider list; TripManager follows it
 * with restartDetection, which actually starts the tracker. onTripComplete chooses between
 * uploading and discarding a finished trip. It also keeps two preference values, a
 * consecutive-discard counter and an unverified-trip stamp, and consumeNotVerifiedFlag later reads
 * and resets the stamp.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import app.trip.TripEventListener;
import app.trip.TripTracker;

import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.TripRecorder;
import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BoolResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.tracking.AnalyticsSink;
import com.melriro.telematics.utils.DeviceUtils;
import com.melriro.telematics.utils.TripEvent;
import com.melriro.utility.android.PreferenceUtils;

import java.util.List;

import shared.tools.log.AppLogger;

public class TripDetectionController {
    private static final String TAG = "d";
    /**
     * Preference key counting consecutive discarded trips; any upload resets it to 0.
     */
    private static final String tripRecordingPref = "countTripsDiscarded";
    private final TripTracker detector;
    private final TripFileUploader uploader;
    /**
     * Preference key holding the max time of the last unverified trip, or 0 when none is pending.
     */
    private static final String tripNotVerifiedSinceAttemptStamp = "CCRD-11917-TripNotVerifiedPref";

    public TripDetectionController(Context context, GtaListener stateListener, TripEventListener eventListener) {
        uploader = new TripFileUploader(context);
        // The third and fourth arguments come from config: whether a device is required for a
        // trip, and whether a battery threshold above zero is set.
        detector = new TripTracker(context, TripNotifications.getTrackingNotification(context),
                AppConfig.getInstance(context).getBoolean(BoolResources.device_required_for_trip),
                AppConfig.getInstance(context).getBatteryThreshold() > 0,
                new TripRecorder.TripListener() {
                    @Override
                    public void onTripStarted(Trip trip) {
                        onTripPersisted(context, trip);
                    }

                    @Override
                    public void onTripEnded(Trip trip) {
                        onTripComplete(context, trip);
                    }

                    @Override
                    public void onTripUpdated(Trip trip) {
                    }
                }, new GtaListener() {
                    @Override
                    public void onReady() {
                        TripDetectionController.this.onTripStart(context);
                    }

                    @Override
                    public void onResult(TripError error) {
                        TripDetectionController.this.onTripError(context, error);
                    }
                }, eventListener);
    }

    /**
     * Returns true once per stored unverified trip: a nonzero stamp is cleared as it is read, so a
     * second call returns false until onTripComplete stores another. When discarding is off it
     * returns false and leaves the stamp untouched.
     */
    public static boolean consumeNotVerifiedFlag(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        if (!config.isDiscardUnverifiedTrips()) {
            return false;
        }
        long flag = PreferenceUtils.getLong(context, tripNotVerifiedSinceAttemptStamp);
        // reset the flag
        if (flag != 0L) {
            clearNotVerifiedFlag(context);
            return true;
        }
        return false;
    }

    public static void clearNotVerifiedFlag(Context context) {
        PreferenceUtils.putLong(context, tripNotVerifiedSinceAttemptStamp, 0L);
    }

    /**
     * A fresh GlobalTrackingConfig is built on each call. Location, motion and gyro settings map
     * to feature ids 4, 1 and 8, id 15 is always enabled, id 11 always disabled, and id 17 follows
     * the speed-limit setting.
     */
    public void startDetection(Context context, String source, String imei, String driverId, String vehicleId) {
        AppConfig appConfig = AppConfig.getInstance(context);
        GlobalTrackingConfig config = new GlobalTrackingConfig(imei, driverId, vehicleId);
        if (appConfig.isLocationEnabled()) {
            config.enableFeature(4);
        }
        if (appConfig.isMotionEnabled()) {
            config.enableFeature(1);
        }
        if (appConfig.isGyroEnabled()) {
            config.enableFeature(8);
        }
        config.enableFeature(15);
        config.disableFeature(11);
        if (appConfig.isSpeedLimitEnabled()) {
            config.enableFeature(17);
        } else {
            config.disableFeature(17);
        }
        detector.setConfig(config);
        // Providers are cleared first so that calling this again replaces the earlier set instead
        // of adding to it.
        detector.clearProviders();
        detector.addProvider(new ImeiTripProvider(context, imei, context.getString(StringResources.trip_build_info)));
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Log.d(TAG, "Magnetometer Frequency" + appConfig.getMagnetometerFrequency());
        // A sensor recorder is added only for a positive frequency, which becomes its samples per
        // second. The ids "1", "2" and "3" tag magnetometer, gyroscope and accelerometer lines in
        // the payload.
        if (appConfig.getMagnetometerFrequency() > 0) {
            detector.addWrappedProvider(new SensorBatchRecorder(context, sensorManager, Sensor.TYPE_MAGNETIC_FIELD,
                    appConfig.getMagnetometerFrequency(), "1"));
        }
        Log.d(TAG, "Gyro Frequency" + appConfig.getGyroFrequency());
        if (appConfig.getGyroFrequency() > 0) {
            detector.addWrappedProvider(new SensorBatchRecorder(context, sensorManager, Sensor.TYPE_GYROSCOPE,
                    appConfig.getGyroFrequency(), "2"));
        }
        Log.d(TAG, "Accelerometer Frequency" + appConfig.getAccelerometerFrequency());
        if (appConfig.getAccelerometerFrequency() > 0) {
            detector.addWrappedProvider(new SensorBatchRecorder(context, sensorManager, Sensor.TYPE_ACCELEROMETER,
                    appConfig.getAccelerometerFrequency(), "3"));
        }
    }

    public void stopDetection(Context context) {
        detector.stopDetection(context.getApplicationContext());
    }

    /**
     * Returns the tracker's tracking configuration, which the flag and feature queries below read.
     */
    public GlobalTrackingConfig getCurrentTrip() {
        return detector.getConfig();
    }

    public String getTripString(int flag) {
        GlobalTrackingConfig config = getCurrentTrip();
        return config.getFeatureName(flag);
    }

    public List<Integer> getTripIds() {
        GlobalTrackingConfig config = getCurrentTrip();
        return config.getFeatureIds();
    }

    public int getUploadCount() {
        return uploader.getPendingCount();
    }

    public boolean checkBatteryState(Context context) {
        return detector.isBatteryOk(context);
    }

    public boolean isRecording() {
        return detector.isStarted();
    }

    public boolean hasTripFlag(int flag) {
        GlobalTrackingConfig config = getCurrentTrip();
        return config.isFeatureEnabled(flag);
    }

    public boolean isDetectionPaused(Context context) {
        return detector.isSnoozed(context);
    }

    public void onTripError(Context context, TripError error) {
        // A null error or code 1000 raises no error notification; every other code does.
        if (error != null && error.code != 1000) {
            TripNotifications.showTripError(context);
        }
    }

    public void onTripStart(Context context) {
        TripNotifications.clearTripError(context);
    }

    public void onTripPersisted(Context context, Trip trip) {
        // The started broadcast only goes out while the tracker is detecting and the app is in the
        // foreground, but the analytics event is recorded either way.
        notifyRecordingStarted(context);
        AnalyticsFactory.createAnalytics(context).recordTripStart(context, trip.getName());
    }

    /**
     * The destination is set from the vehicle id before the discard check. A trip with a vehicle
     * id is uploaded; one without is discarded when discarding unverified trips is on.
     */
    public void onTripComplete(Context context, Trip trip) {
        // The vehicle id is read from the tracker when the trip ends. With no id set, the
        // destination keeps whatever value the trip already had, possibly null.
        String vehicleId = detector.getVehicleId();
        if (vehicleId != null) {
            trip.setDestination(vehicleId);
        }
        AppLogger.info("TripStopped, showing notification");
        TripNotifications.showTripCompleted(context, trip);
        String report;
        if (trip.getDestination() == null &&
                AppConfig.getInstance(context).isDiscardUnverifiedTrips()) {
            report = "Trip "
                    + trip.getName()
                    + " Recording complete. No Bluetooth connection was detected, so this trip will be discarded";
            AnalyticsSink analytics = AnalyticsFactory.createAnalytics(context);
            analytics.recordTripDiscarded(trip.getDescription());
            Log.d(TAG, report);
            AppLogger.warn(report);
            // Read-then-write increment of the consecutive-discard counter, e.g. 2 becomes 3.
            PreferenceUtils.putInt(context
                    , tripRecordingPref, PreferenceUtils.getInt(context
                            , tripRecordingPref, 0) + 1);
        } else {
            uploader.uploadTripFile(context, trip);
            PreferenceUtils.putInt(context, tripRecordingPref, 0);
        }
        // Stores the trip's max time when it had no destination, or 0 when it had one, for
        // consumeNotVerifiedFlag to read. Nothing is stored while discarding is off.
        if (AppConfig.getInstance(context).isDiscardUnverifiedTrips()) {
            PreferenceUtils.putLong(context, tripNotVerifiedSinceAttemptStamp, trip.getDestination() == null
                    ? trip.getMaxTime() : 0L);
        }
        if (DeviceUtils.isAppOnTop(context)) {
            TripNotifications.broadcastTripEvent(context, TripEvent.Kind.RECORDING_COMPLETED, trip);
        }
        AnalyticsSink analytics = AnalyticsFactory.createAnalytics(context);
        // Integer division truncates, so 95,500 becomes 95.
        long durationSeconds = trip.getDuration() / 1000;
        analytics.recordTripComplete(context, trip.getName(), detector.getLabel(), durationSeconds, vehicleId != null);
        // The label is reset after reporting, so the next trip reports "Detected" unless something
        // sets the label again.
        detector.setLabel("Detected");
    }

    public void setTripWindow(Context context, long start, long end) {
        // The end time becomes a length: start 1000 and end 4600 give a snooze of 3600 from start.
        detector.setSnooze(context, start, end - start);
    }

    public void setTripListener(Trip.Role role) {
        detector.recordEvent(role);
    }

    /**
     * Stops a running tracker, then flushes pending and leftover uploads, then starts the tracker
     * with the application context.
     */
    public void restartDetection(Context context) {
        if (detector.isStarted()) {
            detector.stopDetection(context.getApplicationContext());
        }
        uploader.finishUpload(context);
        detector.startDetection(context.getApplicationContext());
    }

    public void setTripOption(Context context, String option) {
        detector.startTrip(context, option);
    }

    public boolean isActive() {
        return detector.isDetecting();
    }

    public void releaseDetector(Context context) {
        detector.stopDetection(context.getApplicationContext());
    }

    public void setTripTag(Context context, String tripTag) {
        detector.stopTrip(context, tripTag);
    }

    /**
     * Applies a feature change by stopping detection, changing the current config in place,
     * setting it back and starting again. It returns the result of the enable or disable call.
     */
    public boolean setTripFlag(Context context, int flag, boolean enable) {
        detector.stopDetection(context);
        boolean changedState = enable ? getCurrentTrip().enableFeature(flag) : getCurrentTrip().disableFeature
                (flag);
        detector.setConfig(getCurrentTrip());
        detector.startDetection(context.getApplicationContext());
        return changedState;
    }

    private void notifyRecordingStarted(Context context) {
        if (!isActive()) {
            return;
        }
        if (DeviceUtils.isAppOnTop(context)) {
            TripNotifications.broadcastEvent(context, TripEvent.Kind.RECORDING_STARTED);
        }
    }
}
