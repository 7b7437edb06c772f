/*
 * Keeps one process-wide snooze window: a start time in epoch seconds, a length in seconds and a
 * scheduled flag. These values are mirrored in the default SharedPreferences so they outlive the
 * process. The constructor loads the three stored values once. Each setter updates its field at
 * once and writes its key with apply(). start() and clear() set all three values and also remove a
 * separate "snooze active" key. Remaining time, active state and both dates are derived from
 * startTimestamp + duration against the wall clock in seconds.
 */
package com.melriro.telematics.snooze;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

public class SnoozeManager {
    /**
     * Built on the first getInstance call and reused afterwards; the Context passed to later calls
     * is ignored.
     */
    private static SnoozeManager instance;
    private Context context;
    private long startTimestamp;
    private long duration;
    private boolean scheduled;

    private SnoozeManager(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        scheduled = sharedPref.getBoolean("snooze scheduled", false);
        startTimestamp = sharedPref.getLong("snooze startTimestamp", 0);
        duration = sharedPref.getLong("snooze duration", 0);
        // Keeping the application context rather than the caller's means the singleton does not
        // hold on to an Activity.
        context = c.getApplicationContext();
    }

    public static SnoozeManager getInstance(Context c) {
        if (instance == null) {
            instance = new SnoozeManager(c);
        }
        return instance;
    }

    /**
     * Wall-clock milliseconds divided by 1000, truncating to whole epoch seconds.
     */
    public long currentSeconds() {
        return (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Converts the end second back to milliseconds for Date; start 1000 with duration 600 gives a
     * Date at 1,600,000 ms.
     */
    public Date getEndDate() {
        return new Date((startTimestamp + duration) * 1000L);
    }

    public long getRemainingTime() {
        long now = currentSeconds();
        // Never negative: with the end at 1600, now = 1650 gives 0 and now = 1500 gives 100.
        // Before the start, the result also counts the part of the window that has not begun.
        return (startTimestamp + duration) < now ? 0 : (startTimestamp + duration) - now;
    }

    public Date getStartDate() {
        return new Date(startTimestamp * 1000L);
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public boolean isActive() {
        // Active from the start second (a snooze started now is in progress) until before the end
        // second. After clear() (0, 0) it is always false.
        return startTimestamp <= currentSeconds() && currentSeconds() < startTimestamp + duration;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void clear() {
        setStartTimestamp(0);
        setDuration(0);
        setScheduled(false);
        clearActive(false);
    }

    /**
     * The scheduled flag is set even when the start second is now, and it stays true until clear()
     * resets it.
     */
    public void start(long startTimestamp, long duration) {
        setStartTimestamp(startTimestamp);
        setDuration(duration);
        setScheduled(true);
        clearActive(false);
    }

    public void clearActive(boolean wasFromBackground) {
        // Only removes the stored flag; the argument is not used.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("snooze active")
                .apply();
    }

    public void setDuration(long duration) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // The field changes immediately while apply() writes asynchronously, so callers of this
        // instance see the new value at once.
        this.duration = duration;
        editor.putLong("snooze duration", duration).apply();
    }

    public void setScheduled(boolean scheduled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        this.scheduled = scheduled;
        editor.putBoolean("snooze scheduled", scheduled).apply();
    }

    public void setStartTimestamp(long startTimestamp) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        this.startTimestamp = startTimestamp;
        editor.putLong("snooze startTimestamp", startTimestamp).apply();
    }
}
