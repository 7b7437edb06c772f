/*
 * Receives a motion detection from a sensor with a confidence; ActivityMonitor passes 3 and
 * AwarenessMonitor 2.
 */
package com.melriro.globaltrackingalgorithm.locomotion.monitor;

import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;

public interface MonitorListener {

    void onMotionDetected(MotionSensor src, int confidence);
}
