/*
 * Sends a heartbeat to the server once a day through WorkManager, in place of an older
 * AlarmManager-based heartbeat. upgradeFromAlarm makes the switch once, guarded by a stored flag,
 * and then enqueues the periodic work if a user id is stored. enqueueHeartbeat and cancelHeartbeat
 * add and remove that work by tag, and doWork sends the actual request.
 */
package com.melriro.telematics.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.utility.android.PreferenceUtils;

import java.util.concurrent.TimeUnit;

public class HeartbeatWorker extends Worker
{
    private static final String TAG = HeartbeatWorker.class.getSimpleName();
    /**
     * Used as the work tag, so cancelHeartbeat reaches every request that enqueueHeartbeat has
     * added.
     */
    private static final String WORK_NAME = HeartbeatWorker.class.getName();

    public HeartbeatWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    /**
     * Cancels alarm-based heartbeat (replacing it with a Worker)
     */
    public static void upgradeFromAlarm(Context context)
    {
        // Once this flag is set, later calls do nothing.
        boolean isWorker = PreferenceUtils.getBoolean(context, "citu.is.worker");
        if (!isWorker)
        {
            Log.i(TAG, "Upgrade heartbeat from alarm to worker");

            Intent intent = new Intent("com.melriro.telematics.alarm_heartbeat_notification_receiver");
            // FLAG_NO_CREATE returns null instead of creating a pending intent, so this only
            // detects whether the old alarm's intent is still registered.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (alarmPendingIntent != null)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null)
                {
                    Log.d(TAG, "Removing obsolete heartbeat alarm");
                    // AlarmManager.cancel matches pending intents by intent action and request
                    // code, so this fresh one cancels the alarm registered with the same values.
                    alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.cancel(alarmPendingIntent);
                }
            }

            // Written before any enqueue, so the upgrade runs only once, even when no user id is
            // stored; in that case no heartbeat is enqueued here.
            PreferenceUtils.putBoolean(context, "citu.is.worker", true);

            if (SessionManager.getUserId(context) != null)
            {
                HeartbeatWorker.enqueueHeartbeat(context);
            }
        }
    }

    /**
     * Enqueue the daily Heartbeat job, which needs a network connection.
     */
    public static void enqueueHeartbeat(Context context)
    {
        // Runs at most once a day, only with a network connection, first about 30 seconds after
        // enqueueing. This is a plain enqueue, not unique work, so each call adds another daily
        // request under the same tag.
        PeriodicWorkRequest hrdBeat = new PeriodicWorkRequest.Builder(HeartbeatWorker.class, 1L, TimeUnit.DAYS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(30L, TimeUnit.SECONDS)
                .addTag(WORK_NAME)
                .build();
        WorkManager.getInstance(context).enqueue(hrdBeat);
        Log.i(TAG, "Heartbeat started");
    }

    public static void cancelHeartbeat(Context context)
    {
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_NAME);
        Log.i(TAG, "Heartbeat stopped");
    }

    @Override
    public ListenableWorker.Result doWork()
    {
        try
        {
            final String result = NetworkUtils.sendHeartbeat(getApplicationContext());
            Log.i(TAG, "Heartbeat sent: " + result);
            return ListenableWorker.Result.success();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Failed to send heartbeat msg", ex);
            // Any exception from sendHeartbeat marks this run as failed; on success the returned
            // string is only logged.
            return ListenableWorker.Result.failure();
        }
    }
}
