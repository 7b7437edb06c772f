package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.time.Clock;

import shared.tools.log.AppLogger;

/**
 * Combines the activity detector, held in the listener field, with the speed detector in locator,
 * and sends notDriving to sink.
 */
public class StopDetector extends DetectorBase implements StateListener {

    long graceWindowMs = 10000;

    public boolean lowConfidenceEnabled = false;

    public StopDetector(GlobalTrackingConfig trackingConfig, Context context, GtaListener listener, DriveEventHandler handler, ActivityDetector detector,
                        SpeedDetector speedDetector) {
        sink = handler;

        this.listener = detector;
        detector.setListener(this);
        locator = speedDetector;
        locator.setListener(this);

        locator.setInitialState(1);
        locator.setLastDriveTime(Clock.getInstance().currentTimeMillis());

        // Feature 16 turns on the low-confidence branch of evaluateStop.
        if (trackingConfig != null && trackingConfig.isFeatureEnabled(16))
            lowConfidenceEnabled = true;
    }

    private void notifyStopDetected() {
        AppLogger.info("STOP DETECTED ... due to satisfied \"speed\" and \"activity\" requirements at location null");
        AppLogger.info("STOP activity confidence " + listener.getActivityType() + " of driving " + listener.isActive());

        if (sink != null)
            sink.handleDriveEvent(DriveManager.DriveEvent.notDriving);
    }

    @Override
    public void onStateChanged(DriveManager.DriveEvent drive, int security) {
        scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
        evaluateStop();
    }

    @Override
    public void onStop() {
        // Within graceWindowMs (10 s) of lastTrigger, if either detector still sees driving,
        // notDriving is pushed out by another 240000 ms.
        if (lastTrigger + graceWindowMs > Clock.getInstance().currentTimeMillis()) {
            if (listener.isActive() || locator.isDriving())
                scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
        }
        evaluateStop();
    }

    @Override
    protected void notifyListener(DriveManager.DriveEvent driveEvent) {
        // Once the speed detector has timed out, the event is deferred by rescheduling instead of
        // being delivered.
        if (!locator.isTimedOut()) {
            super.notifyListener(driveEvent);
        } else {
            scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
        }
    }

    @Override
    public void start(Context context, long maxTimeout, Object ... params) {

        AppLogger.debug("Starting StopDetector");

        listener.start(context, maxTimeout, params);
        locator.start();
        scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
    }

    @Override
    public void stop(Context context) {
        cancelPending();
        locator.stop();
        listener.stop(context);
        reset();
    }

    protected void evaluateStop() {
        if (listener.isActive()) {
            if (lowConfidenceEnabled && !locator.isDriving() && locator.getSamplingInterval() >= 100 &&
                    listener.getActivityType() < 20) {
                AppLogger.info("Low confidence in trip stopped ");
                cancelPending();
                notifyStopDetected();
            }
        } else if (listener.getActivityType() > 20) {
            if (!locator.isDriving()) {
                cancelPending();
                notifyStopDetected();
            }
        } else {
            // the lower the activity confidence, the longer the timeout
            long timeout = (long)((1.0F-listener.getActivityType()/100.0F)*120000.0F);
            if (!locator.hasTimedOut(timeout)) {
                cancelPending();
                notifyStopDetected();
            }
        }
    }

    protected void reset() {
        listener.reset();
        locator.reset(1);
    }
}
