/*
 * Turns activity recognition results into drive start decisions. start clears the vehicle count,
 * registers for updates through a PendingIntent whose action matches createFilter, and connects
 * the API connector. Results arrive in onActivity, which counts confident vehicle results,
 * restarts the not-driving timer, and tells the listener driving once two are counted, or
 * notDriving on a confident foot result. stop unregisters an equivalent PendingIntent and
 * disconnects the connector.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationServices;
import com.melriro.globaltrackingalgorithm.GoogleApiConnector;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.locomotion.activityrecognition.ActivityRecognitionClient2;

import java.util.List;
import java.util.Locale;

import shared.tools.log.AppLogger;

public class ActivityStartDetector extends ActivityDetectorBase {

    /**
     * Counted vehicle results since start or reset; at 2 or more the detector is active.
     * Non-vehicle top results, except foot ones at 65 or below, set it back to 0.
     */
    private int vehicleActivityCount;

    public ActivityStartDetector(Context context, GtaListener l, StateListener listener, ActivityRecognitionClient2 activityRecognition) {
        super(l, listener, activityRecognition);
    }

    /**
     * Runs only from the default branch of onActivity, so the top activity here is neither vehicle
     * nor foot. Each IN_VEHICLE entry above 45 in the list restarts the not-driving timer at 60 s
     * without adding to the count. Example: top STILL at 50 with IN_VEHICLE at 48 restarts the
     * timer; IN_VEHICLE at exactly 45 does not.
     */
    private boolean checkVehicleActivity(DetectedActivity activity, List<DetectedActivity> activities) {
        if(activities != null) {

            if ((activity.getType() != DetectedActivity.ON_FOOT) 
                    && (activity.getType() != DetectedActivity.WALKING) 
                    && (activity.getType() != DetectedActivity.RUNNING)) {

                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i).getType() == DetectedActivity.IN_VEHICLE && activities.get(i).getConfidence() > 45) {

                        cancelPending();
                        scheduleNotDriving(60000L);

                        AppLogger.info("Vehicle activity found, but not the most probable one, resetting the timer");
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void stop(Context context) {
        super.stop(context);
        // A new PendingIntent with the same action, package and request code matches the one
        // registered in start, so the client can remove those updates.
        activityRecognition.stopUpdates(context, createPendingIntent(context));

        // The null check lets stop run when no connector exists; clearing it makes a second stop
        // skip the disconnect.
        if(apiConnector != null) {
            apiConnector.disconnect();
            apiConnector = null;
        }
    }

    @Override
    public void reset(){
        super.reset();
        vehicleActivityCount = 0;
    }

    @Override
    public boolean isActive() {
        // Same two-result threshold as the driving report in onActivity.
        return this.vehicleActivityCount >= 2;
    }

    @Override
    public void start(Context context, long time, Object... params) {

        super.start(context, time, params);

        this.vehicleActivityCount = 0;

        this.apiConnector = new GoogleApiConnector(context, LocationServices.API, this, this);

        this.activityRecognition.startUpdates(context, createPendingIntent(context));

        this.apiConnector.connect();
    }

    @Override
    protected IntentFilter createFilter() {
        // Must carry the same action as the intent in createPendingIntent, or results would not
        // match this filter.
        return new IntentFilter("c.i.gta.activityRecognitionUpdatesStartDetector");
    }

    @Override
    protected void onActivity(Context context, DetectedActivity activity, List<DetectedActivity> activities) {
        if (activities != null) {
            for (DetectedActivity a : activities) {
                AppLogger.info("Detected activity " + toActivityName(a) + " " + a.getConfidence());
            }
        }

        if (activity != null) {
            AppLogger.info("Checking for START with activity " + toActivityName(activity) + " with probability " + activity.getConfidence() + " and speed " + getSpeed(context) + "m/s");

            int confidence = activity.getConfidence();

            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                 // Vehicle results count from 65 up. Example: IN_VEHICLE 70 then IN_VEHICLE 65
                 // gives a count of 2 and the driving report below; IN_VEHICLE 60 leaves the count
                 // as is but still restarts the timer.
                 if (confidence >= 65) {
                        AppLogger.info("Increasing vehicleActivityCount because of high vehicle confidence");
                        this.vehicleActivityCount++;
                    }

                    /**
                     * Vehicle activity restarts the start timer with a longer timeout
                     **/
                    cancelPending();

                    scheduleNotDriving(90000L);

                    break;

                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                    // Uses strictly above 65, while vehicle results count at 65 and up. Such a
                    // result also clears the vehicle count, so driving is not reported with it.
                    if (confidence > 65 && listener != null) {
                        this.vehicleActivityCount = 0;
                        listener.onStateChanged(DriveManager.DriveEvent.notDriving, 50);
                    }
                    break;

                default:
                    AppLogger.info("NO START ... due to missing reoccurring automotive activity");
                    // Foot activities at 65 or below leave the count alone. Any other non-vehicle
                    // top activity resets it, so two vehicle results with, for example, STILL
                    // between them never reach 2.
                    this.vehicleActivityCount = 0;
                    checkVehicleActivity(activity, activities);
                    break;
            }
        }

        /**
         * Enough vehicle samples were collected, report driving
         */
        if(vehicleActivityCount >= 2 && listener != null){

            AppLogger.info("START DETECTED ... due to satisfied \"activity\"requirements at location ");
            listener.onStateChanged(DriveManager.DriveEvent.driving, 50);
        }
    }

    @Override
    protected void scheduleNotDriving(long timeout) {
        super.scheduleNotDriving(timeout);
        AppLogger.info(String.format(Locale.US, "Starting StartDetector timer with %d", timeout));
    }

    @Override
    protected void cancelPending() {
        super.cancelPending();
    }

    /**
     * Get a PendingIntent for getting callbacks
     * from the Activity Recognition service
     *
     * @param context The context used to create the broadcast
     */
    protected PendingIntent createPendingIntent(Context context){
        Intent i = new Intent("c.i.gta.activityRecognitionUpdatesStartDetector");
        i.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with this intent's extras;
        // FLAG_MUTABLE lets the recognition service attach its results when it fires.
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
