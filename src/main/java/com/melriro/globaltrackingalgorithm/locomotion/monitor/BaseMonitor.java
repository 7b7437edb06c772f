/*
 * Holds state shared by Play-services monitors: enable and disable only set enabledState under
 * lock and then connect, and the subclass's onConnected reads the flag to decide whether to
 * register or remove its fence.
 */
package com.melriro.globaltrackingalgorithm.locomotion.monitor;

import com.melriro.globaltrackingalgorithm.GoogleApiConnector;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;

abstract class BaseMonitor implements MotionSensor {

    protected MonitorListener listener;
    protected GoogleApiConnector locationClient;
    protected GtaListener errorListener;

    protected final Object lock = new Object();
    protected int enabledState = 0;

    protected void enable() {
        synchronized (lock) {
            enabledState = 1;
        }
        locationClient.connect();
    }

    protected void disable() {
        synchronized (lock) {
            enabledState = 0;
        }
        // Disabling also connects, since removing a registration needs a connected client.
        locationClient.connect();
    }
}
