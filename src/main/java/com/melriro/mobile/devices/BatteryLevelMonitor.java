package com.melriro.mobile.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.text.log.Logger;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;

/**
 * A watchdog for battery level.
 */
public class BatteryLevelMonitor
{
/**
 * Tag is the simple class name, so log lines read "BatteryLevelMonitor".
 */
private static final String TAG = BatteryLevelMonitor.class.getSimpleName();
/**
 * Built from the full class name, so this action stays unique to the class. It is sent and
 * received only through LocalBroadcastManager.
 */
private static final String OK_ACTION = BatteryLevelMonitor.class.getName() + "_OK";

/**
 * A fraction of full charge, the same unit as BatteryState.level: 0.15 means below 15 %.
 */
private float lowLevelThreshold = 0.15f;
private BroadcastReceiver lowBatteryReceiver;

/**
 * Registers the low battery receiver for the given listener, or unregisters it.
 *
 * @param listener the callback. Set to null to cancel.
 */
public BatteryLevelMonitor setListener(Context context, final BatteryLevelListener listener)
{
    if (listener != null)
    {
        // The receiver keeps the listener it was created with and is registered once. A different
        // non-null listener passed while a receiver exists is not used.
        if (lowBatteryReceiver == null)
        {
            lowBatteryReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context c, Intent i)
                {
                    // One receiver handles both the system low-battery broadcast and the local OK
                    // action from the worker.
                    if (i != null && i.getAction() != null)
                    {
                        //if battery is "low", signal to start worker
                        if (android.content.Intent.ACTION_BATTERY_LOW.matches(i.getAction()))
                        {
                            // The low broadcast is not taken at face value. The real level is read
                            // again and checked against lowLevelThreshold, e.g. 14/100 = 0.14 <
                            // 0.15 starts the worker, and 16/100 does not.
                            BatteryState s = BatteryState.read(c);
                            Logger.log(TAG, "Low battery broadcast received, actual level " +
                                    s.getPercentText());
                            // The listener gets false here and true when OK_ACTION arrives. The
                            // flag therefore means "battery ok", despite the parameter name "low".
                            if (s.level < lowLevelThreshold)
                            {
                                //below threshold, start worker
                                listener.onLowBatteryState(false);
                                // When the worker finishes it broadcasts OK_ACTION, which comes
                                // back to this receiver.
                                OneTimeWorkRequest workRequest =
                                        new OneTimeWorkRequest.Builder(BatteryStatusWorker.class)
                                                .setConstraints(new Constraints.Builder()
                                                        .setRequiresBatteryNotLow(true)
                                                        .build()
                                                )
                                                .build();
                                WorkManager.getInstance()
                                        .enqueue(workRequest);
                            }
                        }
                        //if worker succeeded, signal battery is ok
                        else if (OK_ACTION.matches(i.getAction()))
                            listener.onLowBatteryState(true);
                    }
                }
            };
            // Registered on the application context, so unregistering must also use the
            // application context. It does not depend on the caller's context.
            context.getApplicationContext().registerReceiver(lowBatteryReceiver,
                    new IntentFilter(android.content.Intent.ACTION_BATTERY_LOW));
            //listen for ok action
            LocalBroadcastManager.getInstance(context).registerReceiver(lowBatteryReceiver,
                    new IntentFilter(OK_ACTION));
        }
    }
    else if (lowBatteryReceiver != null)
    {
        // Only reached when a receiver was registered. A null listener with nothing registered
        // does nothing.
        context.getApplicationContext().unregisterReceiver(lowBatteryReceiver);
        //stop listening for ok action
        LocalBroadcastManager.getInstance(context).unregisterReceiver(lowBatteryReceiver);
        // Cleared so the next non-null listener builds a fresh receiver around itself.
        lowBatteryReceiver = null;
    }
    return this;
}

/**
 * Check if actual battery state is ok.
 *
 * @return true if charging (even below threshold) or level above threshold.
 */
public boolean isBatteryOk(Context c)
{
    // Reads the current sticky battery intent on every call, with no cached value.
    BatteryState s = BatteryState.read(c);
    // Charging always counts as ok. Otherwise the level must be at least the threshold, so exactly
    // 0.15 is ok.
    return s.charging || s.level >= lowLevelThreshold;
}

///////////////////////////////////////////////////////////////////////////
public interface BatteryLevelListener
{
    /**
     * Called when battery level falls below threshold or is ok again.
     *
     * @param ok true when battery ok, false otherwise.
     */
    void onLowBatteryState(boolean ok);
}

/**
 * A worker that reports the battery device and signals that battery is ok.
 */
public static class BatteryStatusWorker extends Worker {

    public BatteryStatusWorker(Context c, WorkerParameters p)
    {
        super(c, p);
    }

    /**
     * Reports the battery as an updated external device first, then signals the monitor.
     */
    @Override
    public Result doWork()
    {
        //send event, use local broadcast manager
        DeviceManager.getInstance().onDeviceUpdated(getApplicationContext(),
                new ExternalDevice(null, "battery", "Battery", null, null, true));
        // A local broadcast reaches only receivers in this process that registered through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent(OK_ACTION));

        return Result.success();
    }
}
}
