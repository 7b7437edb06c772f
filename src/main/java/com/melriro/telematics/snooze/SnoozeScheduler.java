package com.melriro.telematics.snooze;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.tripdetection.TripManager;

/**
 * Puts the snooze window of SnoozeManager on alarms: at its start trip detection stops and the
 * "snooze started" notification shows (and the local broadcast "c.i.t.s.SnoozeStarted" goes out);
 * at its end the snooze is cleared, detection restarts and the "snooze ended" notification shows.
 * The alarms go to {@link SnoozeAlarmReceiver}, which the manifest must declare.
 */
public class SnoozeScheduler {
    public static final String ACTION_SNOOZE_START = "c.i.t.s.SnoozeStart";
    public static final String ACTION_SNOOZE_END = "c.i.t.s.SnoozeEnd";
    public static final String ACTION_SNOOZE_STARTED = "c.i.t.s.SnoozeStarted";
    public static final String ACTION_SNOOZE_ENDED = "c.i.t.s.SnoozeEnded";

    private final Context context;

    public SnoozeScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the alarms for the manager's snooze; without a scheduled snooze, removes them.
     */
    public void schedule(SnoozeManager manager) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        if (!manager.isScheduled()) {
            cancel();
            return;
        }
        long startMs = manager.getStartTimestamp() * 1000L;
        long endMs = manager.getEndDate().getTime();
        if (!manager.isActive() && endMs > System.currentTimeMillis()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startMs, pendingIntent(ACTION_SNOOZE_START));
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, endMs, pendingIntent(ACTION_SNOOZE_END));
    }

    public void cancel() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent(ACTION_SNOOZE_START));
            alarmManager.cancel(pendingIntent(ACTION_SNOOZE_END));
        }
    }

    private PendingIntent pendingIntent(String action) {
        Intent intent = new Intent(context, SnoozeAlarmReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The snooze window has begun: recording pauses.
     */
    static void onSnoozeStarted(Context context) {
        try {
            TripManager.getInstance(context).stopTripDetection(context);
        } catch (RuntimeException e) {
            Log.e("SnoozeScheduler", "couldn't stop trip detection", e);
        }
        new SnoozeNotification(SnoozeNotification.NotificationType.SNOOZE_STARTED, null, null).show(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SNOOZE_STARTED));
    }

    /**
     * The snooze window is over (or cancelled): recording resumes.
     */
    static void onSnoozeEnded(Context context, boolean notify) {
        SnoozeManager.getInstance(context).clear();
        try {
            TripManager.getInstance(context).startTripDetection(context);
        } catch (RuntimeException e) {
            Log.e("SnoozeScheduler", "couldn't restart trip detection", e);
        }
        if (notify) {
            new SnoozeNotification(SnoozeNotification.NotificationType.SNOOZE_ENDED, null, null).show(context);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SNOOZE_ENDED));
    }

    public static class SnoozeAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SNOOZE_START.equals(action)) {
                onSnoozeStarted(context);
            } else if (ACTION_SNOOZE_END.equals(action)) {
                onSnoozeEnded(context, true);
            }
        }
    }
}
