/*
 * Wakes the drive state machine while it rests. startMonitoring starts every MotionSensor,
 * attaches this monitor to each and enables the MotionReceiver component. A sensor that detects
 * motion calls onMotionDetected, which forwards a wakeUp event carrying the sensor's wait time to
 * the handler DriveManager sets. stopMonitoring reverses this: it stops and detaches the sensors,
 * unregisters any receiver and disables the component.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melriro.globaltrackingalgorithm.locomotion.monitor.MonitorListener;

import java.util.List;

import shared.tools.log.AppLogger;

public class MotionMonitor implements MonitorListener{
    protected BroadcastReceiver receiver;

    private final List<MotionSensor> sensors;

    private DriveEventHandler handler;

    public MotionMonitor(Context context, List<MotionSensor> sensors){
        this.sensors = sensors;
    }

    /**
     * Unregisters the broadcast receiver, if one is registered
     */
    private void unregisterReceiver(Context context){
        if(receiver != null && context != null){
            context.unregisterReceiver(receiver);
        }
        // Cleared even when the context is null, so a later call does not try to unregister it
        // again.
        receiver = null;
    }

    @Override
    public void onMotionDetected(MotionSensor sensor, int waitTime) {
        // waitTime becomes params[0] of the wakeUp event; StartDetectorStage maps 2 and 3 to
        // longer check timeouts.
        AppLogger.info("Motion detected, waking up");
        if(handler != null){
            handler.handleDriveEvent(DriveManager.DriveEvent.wakeUp, waitTime);
        }
    }

    public void setHandler(DriveEventHandler h){
        handler = h;
    }

    public void startMonitoring(Context context, long now){

        AppLogger.info("Starting MoM");
        if(sensors != null && sensors.size() > 0){
            for(int i=0;i<sensors.size();i++){
                sensors.get(i).start(context);
                sensors.get(i).setMonitor(this);
            }
        }

        ComponentName receiver = new ComponentName(context, MotionReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the app process running while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void stopMonitoring(Context context, long now) {
        for(MotionSensor s : sensors) {
            s.stop(context);
            s.setMonitor(null);
        }


        unregisterReceiver(context);

        ComponentName receiver = new ComponentName(context, MotionReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
