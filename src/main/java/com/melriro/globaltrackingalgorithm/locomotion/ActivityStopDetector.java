/*
 * Builds up a stop score from activity recognition updates and reports notDriving once the score
 * reaches 24. start resets the fields, connects the API connector and asks the recognition client
 * to send updates to a broadcast PendingIntent whose action matches createFilter, so onActivity
 * receives them; stop removes those updates with an equal PendingIntent and resets again. Each
 * non-null activity adds to or clears stopScore by its type, turns its confidence into state and
 * re-arms a delayed notDriving. Every update then ends in listener.onStop, when a listener is set,
 * so the combining detector re-evaluates, and isActive stays true until the stop is confirmed.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationServices;
import com.melriro.globaltrackingalgorithm.GeofenceOptions;
import com.melriro.globaltrackingalgorithm.GoogleApiConnector;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.locomotion.activityrecognition.ActivityRecognitionClient2;

import shared.tools.log.AppLogger;

import java.util.List;

public class ActivityStopDetector extends ActivityDetectorBase {

    /**
     * Sum of per-update scores; 24 or more confirms the stop. A vehicle activity or reset clears
     * it, and notifyState adds a full 24.
     */
    protected int stopScore;
    /**
     * The previous update's activity and arrival time, used by scoreIfSameActivity to scale a
     * repeated activity by the time elapsed.
     */
    protected DetectedActivity lastActivity;
    protected long lastActivityTime;

    public ActivityStopDetector(Context context, GtaListener listener,
                                StateListener monitorListener, ActivityRecognitionClient2 client,
                                GeofenceOptions geofenceOptions) {
        super(listener, monitorListener, client);

        // In this class the location source only supplies the last location for the stop log
        // message.
        locationSource = geofenceOptions;
    }

    private boolean isStopConfirmed() {
        // One walking update scores 22, so a second matching update (or a mix with still updates)
        // is needed to pass 24.
        return stopScore >= 24;
    }

    @Override
    public void stop(Context context) {
        super.stop(context);
        // createPendingIntent rebuilds the same action, package and request code 0 as in start, so
        // this matches the registered intent and removes its updates.
        activityRecognition.stopUpdates(context, createPendingIntent(context));
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        lastActivity = null;
        lastActivityTime = 0;
        stopScore = 0;
        // state holds 100 until the first activity replaces it.
        state = 100;
    }

    @Override
    public boolean isActive() {
        return !isStopConfirmed();
    }

    @Override
    public void start(Context context, long maxTimeout, Object ... params) {
        super.start(context, maxTimeout, params);
        // Reset after super.start so a restarted detector begins with score zero and no previous
        // activity to scale against.
        reset();

        apiConnector = new GoogleApiConnector(context, LocationServices.API, this, this);
        activityRecognition.startUpdates(context, createPendingIntent(context));
        apiConnector.connect();
    }

    @Override
    protected IntentFilter createFilter(){
        // Must equal the action in createPendingIntent, otherwise recognition broadcasts would not
        // reach onActivity.
        return new IntentFilter("c.i.gta.activityRecognitionUpdatesStopDetector");
    }

    @Override
    protected void onActivity(Context context, DetectedActivity activity, List<DetectedActivity> activities) {

        AppLogger.debug("StopDetector " + toString());

        Location location = locationSource.getLastLocation(context, client);
        if (activity != null)
            AppLogger.info("Checking for STOP with activity " + toActivityName(activity) + " with probability " + activity.getConfidence()
                    + " and speed " + getSpeed(context) + "m/s");

        if (activity != null) {
            // state starts at the confidence: walking adds 20 (confidence 70 gives 90), still and
            // tilting force 20, unknown forces 0, vehicle and other types keep the raw value.
            state = activity.getConfidence();
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                    // Vehicle activity discards all stop evidence gathered so far.
                    stopScore = 0;
                    break;
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                    // Example: a first walking update with no previous activity adds 22; another
                    // walking update 45 s later adds 22*(1+1)=44, total 66, which confirms the
                    // stop.
                    stopScore += scoreIfSameActivity(22, Clock.getInstance().currentTimeMillis() - lastActivityTime, activity, lastActivity);
                    state += 20;
                    break;
                case DetectedActivity.STILL:
                case DetectedActivity.TILTING:
                    // Still adds only 1, or 1*(1+2)=3 after a 60 s gap, so still updates alone
                    // need many repeats or long gaps to reach 24.
                    stopScore += scoreIfSameActivity(1, Clock.getInstance().currentTimeMillis() - lastActivityTime, activity, lastActivity);
                    state = 20;
                    break;
                case DetectedActivity.UNKNOWN:
                    state = 0;
                    break;
                default:
                    break;
            }

            // Any known activity re-arms a 240 s delayed notDriving; if it arrives through
            // notifyState it lifts the score past the threshold.
            if (activity.getType() != DetectedActivity.UNKNOWN)
                scheduleState(DriveManager.DriveEvent.notDriving, 240000L);

            if (stopScore >= 24) {
                AppLogger.info("Activity detector detector STOP at " +
                        formatLocation(location));
                // The scheduled fallback is dropped because the stop is already being reported
                // here.
                cancelPending();
                if (listener != null)
                    listener.onStateChanged(DriveManager.DriveEvent.notDriving, state);
            }
        }

        // Also runs for a null activity, which clears lastActivity so the next update scores
        // unscaled.
        lastActivityTime = Clock.getInstance().currentTimeMillis();
        lastActivity = activity;

        if (listener != null)
            listener.onStop();
    }

    @Override
    protected void notifyState(DriveManager.DriveEvent driveEvent) {
        // Adding the full threshold makes isActive turn false once the delayed event fires.
        stopScore += 24;
        super.notifyState(driveEvent);
    }

    protected PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent("c.i.gta.activityRecognitionUpdatesStopDetector");
        intent.setPackage(context.getPackageName());
        // FLAG_MUTABLE lets the recognition service fill in result extras; FLAG_UPDATE_CURRENT
        // refreshes extras on an existing matching intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // multiplies the score by the number of started 30 s periods
    protected int scaleByDuration(int score, long duration) {
        int result = score;
        if (duration > 30000) {
            // Integer division: 75000 ms gives 1+2=3 so score*3; exactly 30000 ms stays unscaled
            // while 60000 ms already gives *3.
            result = (int)(score*(1+duration/30000));
        }
        return result;
    }

    protected int scoreIfSameActivity(int score, long duration, DetectedActivity current, DetectedActivity last) {
        int result = score;
        // No previous activity or a different type returns the base score unscaled.
        if (last != null && last.getType() == current.getType()) {
            result = scaleByDuration(score, duration);
        }
        return result;
    }
}
