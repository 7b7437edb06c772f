/*
 * Check-state stage that reports a drive start once speed, activity and distance all agree. The
 * constructor makes this stage the listener of the speed, activity and distance detectors, so each
 * report re-runs checkStart. start arms a notDriving timer whose length depends on the wake-up
 * code, then starts the speed and activity detectors. A due notDriving is delayed 30 s while a
 * driving speed is recent; otherwise the base class handles it.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.GtaListener;

import java.util.Locale;

import shared.tools.log.AppLogger;

public class StartDetectorStage extends DetectorBase implements StateListener, ChangeListener{

    protected final DistanceDetector distanceDetector;

    public StartDetectorStage(Context context, GtaListener listener, DriveEventHandler sink, DistanceDetector distanceDetector, ActivityDetector activityDetector, SpeedDetector speedDetector) {

        this.sink = sink;
        this.speedDetector = speedDetector;
        this.speedDetector.setListener(this);
        this.speedDetector.setInitialState(0);


        this.activityDetector = activityDetector;
        this.activityDetector.setListener(this);

        this.distanceDetector = distanceDetector;

        if(this.distanceDetector != null) {
            distanceDetector.addListener(this);
        }
    }

    private boolean hasRecentDrivingSpeed() {
        return speedDetector.hasRecentDrive();
    }

    private void startTimer(long time) {
        AppLogger.info(String.format(Locale.US, "Starting StartDetector timer with %d", time));
        scheduleDelayed(DriveManager.DriveEvent.notDriving, time);
    }


    /**
     * A notDriving report, from a foot result or a speed drop, only re-runs checkStart; ending the
     * check is left to the timer.
     */
    @Override
    public void onStateChanged(DriveManager.DriveEvent event, int state) {
        if(event == DriveManager.DriveEvent.driving) {
            // Speed indicates driving: restart the start timer with a longer timeout
            startTimer(60000L);
        }

        checkStart();
    }

    @Override
    public void onStop() {}

    @Override
    public void onStateChanged() {
        checkStart();
    }

    /**
     * If a driving speed was seen within the speed detector's timeout, the due notDriving is put off by
     * another 30 s. Otherwise the event is passed on.
     */
    @Override
    protected void notifyListener(DriveManager.DriveEvent e) {
        if (hasRecentDrivingSpeed()){
            scheduleDelayed(DriveManager.DriveEvent.notDriving, 30000L);
        } else {
            super.notifyListener(e);
        }
    }

    @Override
    public void start(Context context, long time, Object... params) {
        // Default 30 s; wake-up code 2 gives 60 s and 3 gives 150 s, while other codes or anything
        // but one parameter keep 30 s. A parameter that is not an Integer is logged and ignored.
        long timeout = 30000L;

        AppLogger.info("Starting StartDetector");

        if(params != null && params.length == 1){
            try {
                int wakeUpCode = (int) params[0];

                switch (wakeUpCode) {
                    case 2:
                        timeout = 60000L;
                        break;

                    case 3:
                        timeout = 150000L;
                        break;
                }
            } catch (ClassCastException ex){
                AppLogger.error("Start detector failed to cast provided parameters, falling back to default time out");
            }
        }

        startTimer(timeout);
        speedDetector.start();

        // Cleared after start, so hasRecentDrive stays false until a fresh driving speed is seen.
        speedDetector.setLastDriveTime(0);

        activityDetector.start(context, time, params);
        distanceDetector.stop();

    }

    @Override
    public void stop(Context context) {
        // Cancels the pending timer, stops the detectors, then resets them so the next start
        // begins from scratch.
        cancelPending();
        speedDetector.stop();
        activityDetector.stop(context);
        distanceDetector.resetOnStop();

        reset();
    }

    protected void checkStart() {

        // All three conditions must hold: driving speed within the speed detector's timeout, an active
        // activity detector, and the distance reached.
        if(hasRecentDrivingSpeed() && activityDetector.isActive() && distanceDetector.isDistanceReached()) {
            if(sink != null) {
                AppLogger.info("START DETECTED ... due to satisfied \"activity\" or \"speed\" requirements at location ");
                // DriveManager acts on this only in check, where it moves to drive.
                sink.handleDriveEvent(DriveManager.DriveEvent.driving);
            }
        }
    }

    protected void reset() {
        // The speed detector returns to state 0, not driving.
        speedDetector.reset(0);
        activityDetector.reset();
        distanceDetector.reset();
    }
}
