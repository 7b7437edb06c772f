/*
 * A motion source that is started, stopped and given a MonitorListener to report detected motion
 * to.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.locomotion.monitor.MonitorListener;

public interface MotionSensor {
    void setMonitor(MonitorListener listen);
    void start(Context context);
    void stop(Context context);
}
