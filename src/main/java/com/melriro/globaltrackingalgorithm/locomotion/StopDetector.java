/*
 * Combines an activity detector and a speed detector and sends notDriving to the sink when their
 * readings agree. It registers itself as listener of both, so each activity update (onStop) and
 * each confirmed activity stop (onStateChanged) runs evaluateStop. A 240 s delayed notDriving is
 * scheduled at start and re-armed on events; when it fires, notifyListener forwards it only if the
 * speed detector reports no recent drive. Config feature 16 enables an extra low-confidence stop
 * path.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.time.Clock;

import shared.tools.log.AppLogger;

/**
 * Combines the activity detector with the speed detector, and sends notDriving to sink.
 */
public class StopDetector extends DetectorBase implements StateListener {

    /**
     * Window after lastTrigger during which ongoing motion pushes the delayed fallback back.
     */
    long graceWindowMs = 10000;

    public boolean lowConfidenceEnabled = false;

    public StopDetector(GlobalTrackingConfig trackingConfig, Context context, GtaListener listener, DriveEventHandler handler, ActivityDetector detector,
                        SpeedDetector speedDetector) {
        sink = handler;

        this.activityDetector = detector;
        detector.setListener(this);
        this.speedDetector = speedDetector;
        speedDetector.setListener(this);

        speedDetector.setInitialState(1);
        speedDetector.setLastDriveTime(Clock.getInstance().currentTimeMillis());

        // A null config leaves the low-confidence path off.
        if (trackingConfig != null && trackingConfig.isFeatureEnabled(16))
            lowConfidenceEnabled = true;
    }

    private void notifyStopDetected() {
        AppLogger.info("STOP DETECTED ... due to satisfied \"speed\" and \"activity\" requirements at location null");
        AppLogger.info("STOP activity confidence " + activityDetector.getActivityConfidence() + " of driving " + activityDetector.isActive());

        if (sink != null)
            sink.handleDriveEvent(DriveManager.DriveEvent.notDriving);
    }

    @Override
    public void onStateChanged(DriveManager.DriveEvent event, int state) {
        // Re-arm the fallback first, then check whether the stop can be reported at once.
        scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
        evaluateStop();
    }

    @Override
    public void onStop() {
        // Within 10 s of the last trigger, if either detector still shows motion, the fallback is
        // postponed another 240 s.
        if (lastTrigger + graceWindowMs > Clock.getInstance().currentTimeMillis()) {
            if (activityDetector.isActive() || speedDetector.isDriving())
                scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
        }
        evaluateStop();
    }

    @Override
    protected void notifyListener(DriveManager.DriveEvent driveEvent) {
        // A recent drive postpones the fallback by 240 s instead of reporting the stop.
        if (!speedDetector.hasRecentDrive()) {
            super.notifyListener(driveEvent);
        } else {
            scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
        }
    }

    @Override
    public void start(Context context, long maxTimeout, Object ... params) {

        AppLogger.debug("Starting StopDetector");

        activityDetector.start(context, maxTimeout, params);
        speedDetector.start();
        scheduleDelayed(DriveManager.DriveEvent.notDriving, 240000L);
    }

    @Override
    public void stop(Context context) {
        // Pending events are cancelled before the detectors stop so the fallback cannot fire
        // mid-teardown.
        cancelPending();
        speedDetector.stop();
        activityDetector.stop(context);
        reset();
    }

    protected void evaluateStop() {
        if (activityDetector.isActive()) {
            // Only with the feature on, speed not driving, sampling interval of at least 100 and
            // confidence below 20 does a still-active activity detector yield a stop.
            if (lowConfidenceEnabled && !speedDetector.isDriving() && speedDetector.getSamplingInterval() >= 100 &&
                    activityDetector.getActivityConfidence() < 20) {
                AppLogger.info("Low confidence in trip stopped ");
                cancelPending();
                notifyStopDetected();
            }
        } else if (activityDetector.getActivityConfidence() > 20) {
            if (!speedDetector.isDriving()) {
                cancelPending();
                notifyStopDetected();
            }
        } else {
            // the lower the activity confidence, the longer the timeout
            long timeout = (long)((1.0F-activityDetector.getActivityConfidence()/100.0F)*120000.0F);
            if (!speedDetector.hasDrivenWithin(timeout)) {
                cancelPending();
                notifyStopDetected();
            }
        }
    }

    protected void reset() {
        activityDetector.reset();
        speedDetector.reset(1);
    }
}
