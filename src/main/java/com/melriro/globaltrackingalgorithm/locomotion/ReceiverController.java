/*
 * Base for controllers that switch one of the app's manifest components on or off through
 * PackageManager and keep a receiver and a MonitorListener for subclasses.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melriro.globaltrackingalgorithm.locomotion.monitor.MonitorListener;

/**
 * Base class for controllers that enable or disable manifest components.
 * 
 */
public abstract class ReceiverController {
	protected BroadcastReceiver receiver;
	protected MonitorListener monitor;

    public void setMonitor(final MonitorListener monitor) {
		this.monitor = monitor;
	}

    /**
     * The setting persists and overrides the manifest's enabled attribute until changed again;
     * DONT_KILL_APP keeps the running app process alive.
     */
    public void disableComponent(final Context context, final Class<?> class1) {
		ComponentName componentName = new ComponentName(context, class1);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

    /**
     * Same call as disableComponent with the enabled state, so the two undo each other.
     */
    public void enableComponent(final Context context, final Class<?> class1) {
		ComponentName componentName = new ComponentName(context, class1);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
