/*
 * Process-wide entry point for trip detection, created lazily by getInstance and holding one
 * TripDetectionController built with the application context. It hands the controller two
 * listeners: one clears or posts a status notification under a fixed id, and one forwards
 * trip-ending events to LowBatteryTripTracker. startTripDetection checks isTripDetectionAllowed,
 * then configures and restarts the controller only when it is not already recording. Most other
 * methods pass straight through to the controller.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.device.DeviceUtils;
import app.geocoding.LocationHelper;
import app.trip.TripEventListener;

import com.norsatia.mobile.devices.bluetooth.WedgeConnector;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.permissions.PermissionChecks;
import com.melriro.telematics.snooze.SnoozeManager;
import com.melriro.telematics.utils.Logger;
import com.melriro.telematics.utils.Notifications;

import org.json.JSONException;
import org.json.JSONObject;

public class TripManager {
    public static final String TAG = "g";
    /**
     * A single shared id lets a new failure notification replace the previous one and lets onReady
     * cancel it.
     */
    public static int notificationId = 87654321;
    private static TripManager instance;
    private final TripDetectionController controller;

    TripManager(Context context) {
        // Only the application context is kept, so the long-lived instance holds no Activity.
        final Context appContext = context.getApplicationContext();
        controller = new TripDetectionController(appContext, new GtaListener() {
            @Override
            public void onReady() {
                Notifications.cancel(appContext, notificationId);
            }

            @Override
            public void onResult(TripError error) {
                // Code 1000 posts no notification; every other code posts a failure notification
                // that opens TelematicsActivity.
                if (error.code != 1000) {
                    Intent intent = new Intent(appContext, TelematicsActivity.class);
                    Notifications.show(appContext, intent, appContext.getString(StringResources.app_name),
                            appContext.getString(StringResources.gps_trip_failure), notificationId, "c.i.t.channelID");
                }
            }
        }, new TripEventListener() {
            @Override
            public void onTripEnded(Context context, String tripRole, String eventSource) {
                LowBatteryTripTracker.recordBatteryEvent(context, tripRole, eventSource);
            }
        });
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static TripManager getInstance(Context context) {
        if (instance == null) {
            instance = new TripManager(context);
        }
        return instance;
    }

    public void stopDetector(Context context) {
        controller.stopDetection(context);
    }

    @Deprecated
    public TripDetectionController getController() {
        return controller;
    }

    public boolean canRecord(Context context) {
        return controller.checkBatteryState(context);
    }

    public boolean isMonitoring() {
        return controller.isRecording();
    }

    /**
     * Detection is allowed only when ready to record, collection is on, the battery check passes,
     * no snooze is active and the required permissions are held. isPrimaryDevice and the
     * battery-optimization state are logged but do not affect the result.
     */
    public boolean isTripDetectionAllowed(Context context) {
        boolean readyToRecord = ConnectionUtils.isReadyToRecord(context), isPrimaryDevice = SessionManager.isPrimaryDevice(context),
                collectionOn = AppConfig.getInstance(context)
                        .isMobileCollectionOn(), isSnoozed = SnoozeManager.getInstance(context)
                        .isActive(), hasPermissions = PermissionChecks.hasRequiredPermissions(context);
        String statusLog = "isTripDetectionAllowed status:\n" +
                "\tBatteryState " + controller.checkBatteryState(context) +
                "\tisReadyToRecord " + readyToRecord +
                "\tisPrimaryDevice " + isPrimaryDevice +
                "\tisSnoozed " + isSnoozed +
                "\tisMobileCollectionOn " + collectionOn +
                "\tisBackgroundActivityOn " + DeviceUtils.isIgnoringBatteryOptimizations(context) +
                "\thasAllRequiredPermissions " + hasPermissions +
                "\tisMobileCollectionOn " + collectionOn;

        boolean detectionAllowed = readyToRecord
                && collectionOn
                && controller.checkBatteryState(context)
                && !isSnoozed
                && hasPermissions;
        // isMonitoring is added after the decision and only for the log.
        statusLog += "\tisMonitoring " + TripManager.getInstance(context).isMonitoring() + "\n";

        Logger.getInstance(context).log(statusLog);

        Log.d(TAG, "isAllowed = " + detectionAllowed + ", isMonitoring=" + TripManager.getInstance(context)
                .isMonitoring());
        return detectionAllowed;
    }

    /**
     * Here isSnoozed comes from the tracker's own snooze state, whereas isTripDetectionAllowed
     * uses SnoozeManager. If a put fails, the stack trace is printed and the partly filled object
     * is still returned.
     */
    public String getStatusJson(Context context) {
        boolean readyToRecord = ConnectionUtils.isReadyToRecord(context), isPrimaryDevice = SessionManager.isPrimaryDevice(context),
                collectionOn = AppConfig.getInstance(context).isMobileCollectionOn();
        JSONObject json = new JSONObject();
        try {
            json.put("BatteryState", controller.checkBatteryState(context));
            json.put("isReadyToRecord", readyToRecord);
            json.put("isPrimaryDevice", isPrimaryDevice);
            json.put("isSnoozed", controller.isDetectionPaused(context));
            json.put("isMobileCollectionOn", collectionOn);
            json.put("isBluetoothEnabled", WedgeConnector.isBluetoothEnabled());
            json.put("isGPSEnabled", LocationHelper.isGpsEnabled(context));
            json.put("hasLocationPermissions", LocationHelper.hasFullLocationAccess(context));
            json.put("isMonitoring", TripManager.getInstance(context).isMonitoring());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean isTripActive(Context context) {
        return controller.isActive();
    }

    /**
     * Unlike isTripDetectionAllowed, this requires the primary device and ignores battery, snooze
     * and permissions.
     */
    public boolean isCollectionReady(Context context) {

        boolean mobileCollectionOn = AppConfig.getInstance(context).isMobileCollectionOn();
        boolean isSignedIn = ConnectionUtils.isReadyToRecord(context);
        boolean isPrimaryDevice = SessionManager.isPrimaryDevice(context);
        return mobileCollectionOn && isSignedIn && isPrimaryDevice;
    }

    public void setTripWindow(Context context, long start, long end) {
        // end is an absolute time; the controller converts it into a length from start.
        controller.setTripWindow(context, start, end);
    }

    public void setTripListener(Trip.Role role) {
        controller.setTripListener(role);
    }

    public void setTripOption(Context context, String option) {
        controller.setTripOption(context, option);
    }

    /**
     * Synchronized together with stopTripDetection, so start and stop on this instance do not
     * interleave. startDetection only configures, and restartDetection then flushes uploads and
     * starts the tracker. If the controller is already recording, nothing changes, including its
     * configuration.
     */
    public synchronized void startTripDetection(Context context) {
        if (!isTripDetectionAllowed(context)) {
            return;
        }
        if (!controller.isRecording()) {
            controller.startDetection(context, ConnectionUtils.getTripSource(context), DeviceUtils.getDeviceId(context),
                    SessionManager.getUserId(context), ConnectionUtils.getVehicleId(context));
            controller.restartDetection(context);
        }
    }

    public void setTripTag(Context context, String tripTag) {
        controller.setTripTag(context, tripTag);
    }

    public synchronized void stopTripDetection(Context context) {
        Logger.getInstance(context)
                .log("TripManager.stopTripDetection()");
        // releaseDetector stops the tracker through the application context, the same way
        // stopDetector does.
        controller.releaseDetector(context);
    }
}
