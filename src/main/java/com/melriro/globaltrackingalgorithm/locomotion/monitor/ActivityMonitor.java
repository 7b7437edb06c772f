/*
 * Reports motion with confidence 3 to the monitor listener when a fresh transition into IN_VEHICLE
 * is broadcast. start creates a receiver and registers it through the registrar; stop unregisters
 * it. The receiver passes each intent to onTransitionIntent, which logs every transition event but
 * acts only on vehicle enter events younger than one minute. The receiver field is read and
 * written under synchronized(this).
 */
package com.melriro.globaltrackingalgorithm.locomotion.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;
import com.melriro.globaltrackingalgorithm.provider.ActivityTransitionRegistrar;

import shared.tools.log.AppLogger;

public final class ActivityMonitor implements MotionSensor {

    private final ActivityTransitionRegistrar registrar;

    private MonitorListener listener;
    private BroadcastReceiver receiver;

    public ActivityMonitor(ActivityTransitionRegistrar registrar) {
        this.registrar = registrar;
    }

    public final void onTransitionIntent(final Intent intent) {

        // A null result, meaning the intent holds no transition data, is ignored.
        ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
        if (result != null) {

            for (ActivityTransitionEvent event : result.getTransitionEvents()){
                // Age in ms from the elapsed-realtime clocks: an event 90 s old gives 90000, fails
                // the 60000 check and is skipped.
                long timestampAge = (SystemClock.elapsedRealtimeNanos() - event.getElapsedRealTimeNanos())/1000/1000;
                AppLogger.info("Activity transitioned to " + activityName(event.getActivityType()) +
                    " Transition type " + event.getTransitionType() + " timediff " + timestampAge);

                // Exits and other activity types are only logged, never reported.
                if (timestampAge < 1*60*1000)
                    if (event.getActivityType() == DetectedActivity.IN_VEHICLE && event.getTransitionType() ==  ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        AppLogger.debug("Vehicle Activity transition");
                        if (listener != null)
                            listener.onMotionDetected(this, 3);
                    }
            }
        }
    }

    @Override
    public void stop(Context context) {
        synchronized (this) {
            if (receiver != null) {
                // The null check and clearing make repeated stop calls unregister only once.
                registrar.unregister(receiver);
                receiver = null;
            }
        }
    }

    @Override
    public void setMonitor(MonitorListener monitor) {
        this.listener = monitor;
    }

    @Override
    public void start(Context context) {
        BroadcastReceiver newReceiver;
        synchronized (this) {
            // The receiver is created under the lock but registered outside it, using the local
            // copy.
            newReceiver = receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // An intent without action throws out of onReceive instead of being passed on.
                    if (action == null) {
                        throw new NullPointerException();
                    }

                    AppLogger.debug("ReceiverDetector receiver intent " + action);
                    onTransitionIntent(intent);
                }
            };
        }

        registrar.register(newReceiver);
    }

    private String activityName(int detectedActivityType) {
        String activityName;
        // ON_FOOT and WALKING both map to "walking"; the labels appear only in logs.
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                activityName = "automotive";
                break;
            case DetectedActivity.ON_BICYCLE:
                activityName = "cycling";
                break;
            case DetectedActivity.ON_FOOT:
                activityName = "walking";
                break;
            case DetectedActivity.STILL:
                activityName = "stationary";
                break;
            case DetectedActivity.TILTING:
                activityName = "Tiling";
                break;
            case DetectedActivity.WALKING:
                activityName = "walking";
                break;
            case DetectedActivity.RUNNING:
                activityName = "running";
                break;
            default:
                activityName = "unknown";
        }
        return activityName;
    }
}
