/*
 * Runs a four-state drive state machine fed by DriveEvents from the motion monitor and the
 * detection stages. The constructor wires a shared LocationProvider and SpeedDetector into a start
 * stage and a stop stage, or uses stages that do nothing when feature 12 is off. processEvent
 * accepts each event only in certain states and calls transitionTo, which runs exitState for the
 * old state, stores the new one, then runs enterState. Those two methods start and stop the
 * stages, the motion monitor and the optional TripControl.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.GeofenceOptions;
import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripControl;
import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.locomotion.activityrecognition.ActivityRecognitionClient2;
import com.melriro.globaltrackingalgorithm.provider.ActivityTransitionRegistrar;
import com.melriro.globaltrackingalgorithm.provider.LocationProvider;

import shared.tools.log.AppLogger;

public class DriveManager implements DriveEventHandler{

    protected final Context context;

    protected final DetectorBase checkStage;
    protected final DetectorBase driveStage;

    /**
     * Started on entering rest and stopped on entering check or inactive, so it only wakes the
     * manager from rest.
     */
    protected final MotionMonitor monitor;

    /**
     * Changed in this class only inside transitionTo.
     */
    DriveState state = DriveState.inactive;

    /**
     * Optional; null until setTripControl, and every use here is null-checked.
     */
    protected TripControl tripControl;

    public DriveManager(Context context, MotionMonitor monitor, GtaListener gtaListener, GlobalTrackingConfig config){
        this.context = context;
        this.monitor = monitor;
        // Registers this manager so detected motion arrives as wakeUp events in handleDriveEvent.
        this.monitor.setHandler(this);

        GeofenceOptions geofenceOptions = new GeofenceOptions();

        // One provider feeds both the distance detector and the speed detector, which registers
        // itself with it in its constructor.
        LocationProvider locationProvider = new LocationProvider(context, geofenceOptions);

        // Feature 12 switches on real detection; without it both stages ignore start and stop.
        if(config.isFeatureEnabled(12)){

            DistanceDetector distanceDetector = new DistanceDetector(config.getThreshold(), 100, DistanceDetector.Companion.getACTIVE());
            locationProvider.addListener(distanceDetector);

            // Starts not driving (0), with no listener yet and a 90 s window for hasRecentDrive;
            // the start stage makes itself the listener, and this one instance goes to both
            // stages.
            SpeedDetector speedSensor = new SpeedDetector(0, locationProvider, null, 90000L);

            // Features 18 and 19 switch the start and stop detection to activity transitions
            ActivityDetector startDetector =
                    config.isFeatureEnabled(18)
                    ? new ActivityTranstionDetector(new ActivityTransitionRegistrar(context), false)
                    :  new ActivityStartDetector(context, gtaListener, null, new ActivityRecognitionClient2(gtaListener));

            ActivityDetector stopDetector =
                    config.isFeatureEnabled(19)
                    ? new ActivityTranstionDetector(new ActivityTransitionRegistrar(context), true)
                    : new ActivityStopDetector(context, gtaListener, null, new ActivityRecognitionClient2(gtaListener), geofenceOptions);


            // This manager is passed as the sink that receives the driving event from the start
            // stage.
            checkStage = new StartDetectorStage(
                    this.context,
                    null,
                    this,
                    distanceDetector,
                    startDetector,
                    speedSensor);

            driveStage = new StopDetector(
                    config,
                    this.context,
                    null,
                    this,
                    stopDetector,
                    speedSensor
                    );
        } else {
            checkStage = new NullDetectionStage();
            driveStage = new NullDetectionStage();
        }
    }

    public boolean isDriving(){
        return state == DriveState.drive;
    }

    /**
     * Called by transitionTo after the state field is updated; params matter only for check, where
     * the start stage reads a wake-up code from them.
     */
    public void enterState(DriveState newState, Object... params){

        switch(newState) {
            case inactive:
                AppLogger.info("Just entered the inactive state");

                // Both stages are stopped here; exitState has already stopped the one belonging to
                // the old state.
                if(driveStage != null) {
                    driveStage.stop(context);
                }
                if(checkStage != null) {
                    checkStage.stop(context);
                }

                if(monitor != null){
                    monitor.stopMonitoring(context, System.currentTimeMillis());
                }

                if(tripControl != null){
                    tripControl.stop(false);
                }

                break;

            case rest:
                AppLogger.info("Just entered the rest state");
                // The trip ends with false here and on inactive, and with true only when leaving
                // drive.
                if(tripControl != null){
                    tripControl.stop(false);
                }

                AppLogger.warn("Going into rest, resetting MoM");
                if(monitor != null){
                    // Monitoring runs while resting so motion can send wakeUp and move back to
                    // check.
                    monitor.startMonitoring(context, Clock.getInstance().currentTimeMillis());
                }

                break;

            case check:
                if(monitor != null){
                    // Monitoring stops before the check stage starts; from here the stage's
                    // detectors decide.
                    monitor.stopMonitoring(context, Clock.getInstance().currentTimeMillis());
                }

                AppLogger.info("Just entered the check state");
                if(checkStage != null) {
                    checkStage.start(context, Clock.getInstance().currentTimeMillis(), params);
                }

                if(tripControl != null){
                    // The trip is started on entering check and confirmed on entering drive;
                    // falling back to rest stops it.
                    tripControl.start();
                }

                break;

            case drive:
                AppLogger.info("Just entered the drive state");
                if(driveStage != null) {
                    driveStage.start(context, System.currentTimeMillis());
                }
                if(tripControl != null){
                    tripControl.confirm();
                }
            default:
                break;

        }
    }
    /**
     * Runs before the state field changes; only check and drive own running stages to stop.
     */
    public void exitState(DriveState oldState){

        switch(oldState){

            case inactive:
                AppLogger.info("About to leave the inactive state");

                break;

            case rest:
                AppLogger.info("About to leave the rest state");

                break;

            case check:
                AppLogger.info("About to leave the check state");

                if(checkStage != null) {
                    checkStage.stop(context);
                }

                break;

            case drive:
                AppLogger.info("About to leave the drive state");

                if(driveStage != null) {
                    driveStage.stop(context);
                }

                if(tripControl != null){
                    // Leaving drive is the only path that stops the trip with true.
                    tripControl.stop(true);
                }

                break;
        }
    }

    @Override
    public void handleDriveEvent(DriveEvent event, Object... param) {
        processEvent(event, param);
    }

    /**
     * Events in other states are ignored. Example: driving while in rest does nothing; notDriving
     * in check or drive leads to rest; deactivation leads to inactive from any other state.
     */
    public void processEvent(DriveEvent e, Object... params) {

        switch(e){

            case activation:
                if(state == DriveState.inactive) {

                    AppLogger.debug(String.format("DRIVE MANAGER STATE TRANSITION: \"%s\" --> \"check\" due to \"activation\" event", state.name()));

                    transitionTo(DriveState.check);
                }
                break;

            case wakeUp:
                if(state == DriveState.rest) {
                    // params[0] is the wait time sent by MotionMonitor; it is passed unchanged to
                    // the check stage.
                    if(params != null && params.length > 0) {
                        AppLogger.verbose("WakeUp event with time to wait in check state; " + (int)params[0]);
                    }

                    AppLogger.debug(String.format("DRIVE MANAGER STATE TRANSITION: \"%s\" --> \"check\" due to \"wakeUp\" event", state.name()));

                    transitionTo(DriveState.check, params);
                }
                break;

            case driving:
                if(state == DriveState.check) {


                    AppLogger.info("DRIVE MANAGER STATE TRANSITION: \"" + state.name() + "\" --> \"drive\" due to \"" + e.name() + "\" event");


                    transitionTo(DriveState.drive);

                }
                break;

            case notDriving:

                if(state == DriveState.check) {
                    AppLogger.debug(String.format("DRIVE MANAGER STATE TRANSITION: \"%s\" --> \"rest\" due to \"notDriving\" event", state.name()));
                    transitionTo(DriveState.rest);
                } else if(state == DriveState.drive) {
                    AppLogger.debug(String.format("DRIVE MANAGER STATE TRANSITION: \"%s\" --> \"rest\" due to \"notDriving\" event", state.name()));
                    transitionTo(DriveState.rest);
                }
                break;

            case deactivation:
                if(state != DriveState.inactive) {
                    AppLogger.debug(String.format("DRIVE MANAGER STATE TRANSITION: \"%s\" --> \"inactive\" due to \"deactivation\" event", state.name()));
                    transitionTo(DriveState.inactive);
                }
                break;
        }

    }

    public void setTripControl(TripControl tripControl) {
        this.tripControl = tripControl;
    }

    /**
     * Unlike processEvent these skip the state guard, so calling one while already in that state
     * runs exitState and enterState again; requestRest while resting restarts the motion monitor.
     */
    public void requestRest(){
        transitionTo(DriveState.rest);
    }

    public void requestInactive(){
        transitionTo(DriveState.inactive);
    }

    /**
     * synchronized so the exit, assignment and entry of one transition do not interleave with
     * another caller's on this object.
     */
    public synchronized void transitionTo(DriveState state, Object... params) {
        exitState(this.state);
        this.state = state;
        enterState(this.state, params);
    }

    /**
     * inactive runs nothing, rest runs the motion monitor, check runs the start stage and drive
     * runs the stop stage.
     */
    enum DriveState {
        inactive, rest, check, drive
    }

    public enum DriveEvent {
        wakeUp, driving, notDriving, deactivation, activation
    }
}
