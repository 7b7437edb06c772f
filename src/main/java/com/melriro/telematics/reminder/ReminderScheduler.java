/*
 * Computes the next reminder time and sets or cancels one RTC_WAKEUP alarm, whose broadcast goes
 * to AlarmNotification with ACTION_MONTHLY_BADGE_REMINDER.
 */
package com.melriro.telematics.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.utils.AlarmNotification;

import java.util.Calendar;

/**
 * Schedules the monthly badge reminder: an alarm on the first day of the next month at 10:00 that
 * AlarmNotification turns into a notification (and then schedules the next one).
 */
public class ReminderScheduler {
    public static final String ACTION_MONTHLY_BADGE_REMINDER = "c.i.t.monthly_badge_reminder";
    static final int REQUEST_CODE = 4301;

    /**
     * The next reminder time after now (ms).
     */
    public static long nextReminderTime(long now) {
        // Uses the default time zone. The result is always in the next month: a time on the 15th
        // at 14:30 moves to the 1st of the next month at 10:00, and so does a time on the 1st at
        // 09:00. add clamps day 31 to the next month's last day before the day is set to 1, so no
        // month is skipped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Setting again with an equal PendingIntent replaces the earlier alarm, so only one
        // reminder is pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextReminderTime(System.currentTimeMillis()), pendingIntent(context));
    }

    public void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent(context));
        }
    }

    /**
     * schedule and cancel both build this same intent and request code, so cancel matches the
     * alarm that schedule set.
     */
    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmNotification.class);
        intent.setAction(ACTION_MONTHLY_BADGE_REMINDER);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
