/*
 * Gives each MotionSensor lifecycle method an empty body. A subclass overrides only the calls it
 * needs, and the rest do nothing.
 */
package com.melriro.globaltrackingalgorithm.locomotion.base;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;
import com.melriro.globaltrackingalgorithm.locomotion.monitor.MonitorListener;

public abstract class AbstractLocomotionListener implements MotionSensor {
	@Override
	public void stop(final Context context) {
	}

	@Override
	public void setMonitor(final MonitorListener monitor) {
	}

	@Override
	public void start(final Context context) {
	}
}
