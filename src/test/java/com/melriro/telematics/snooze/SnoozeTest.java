/*
 * Drives snooze and the monthly badge reminder through the activity, the alarm shadow and the
 * notification shadow, and checks what each step leaves scheduled or posted. The snooze tests
 * start a snooze from the screen or directly. They then either fire its end alarm or tap unsnooze,
 * and check the page the activity shows afterwards. The reminder test signs in, fires the first
 * reminder alarm and expects its notification plus exactly one newly scheduled alarm. The snooze
 * manager is reached through getInstance(context), so tearDown clears it after every test.
 */
package com.melriro.telematics.snooze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.reminder.ReminderScheduler;
import com.melriro.telematics.utils.AlarmNotification;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import testutil.AppFlow;
import testutil.StubBackend;

/** Snooze (recording paused for a while) and the monthly badge reminder, both kept on alarms. */
@RunWith(RobolectricTestRunner.class)
public class SnoozeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager, used to list and fire the alarms the app
     * scheduled; each ScheduledAlarm's operation is the PendingIntent the app registered.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @After
    public void tearDown() {
        // Without this, a snooze left scheduled by one test would still be held by the shared
        // manager when the next test starts.
        SnoozeManager.getInstance(context).clear();
    }

    @Test
    public void aSnoozeFromNowIsInProgressAndEndsAtItsEnd() throws Exception {
        SnoozeActivity screen = Robolectric.buildActivity(SnoozeActivity.class).setup().get();
        // Taps the first snooze choice, found by the tag built from the prefix plus 1.
        screen.getWindow().getDecorView().findViewWithTag(SnoozeActivity.TAG_SNOOZE_BUTTON_PREFIX + 1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(screen) instanceof SnoozeInProgressFragment);
        assertEquals(context.getString(StringResources.snooze_notification_start_title), title(23453654));
        // A snooze starting now needs only its end alarm, so exactly one alarm is expected.
        assertEquals(1, alarms.getScheduledAlarms().size()); // its end (it has started already)
        ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
        assertEquals(SnoozeManager.getInstance(context).getEndDate().getTime(), end.getTriggerAtMs());

        // Sending the alarm's PendingIntent stands for the system firing it at its trigger time;
        // the looper idle that follows lets the app handle it.
        end.operation.send();
        ShadowLooper.idleMainLooper();
        assertFalse(SnoozeManager.getInstance(context).isActive());
        assertEquals(context.getString(StringResources.snooze_notification_end_title), title(23453653));
        // The page is switched by hand here, and the first snooze button being back shows the
        // activity returned to the choice page.
        screen.switchSnoozePage();
        assertNotNull(screen.getWindow().getDecorView().findViewWithTag(SnoozeActivity.TAG_SNOOZE_BUTTON_PREFIX + 1));
    }

    @Test
    public void unsnoozingEndsTheSnoozeAtOnceWithoutTheEndNotification() {
        SnoozeActivity screen = Robolectric.buildActivity(SnoozeActivity.class).setup().get();
        // 8 * 3600 gives 28800, passed to startSnooze as the snooze length.
        screen.startSnooze(8 * 3600L);
        ShadowLooper.idleMainLooper();
        page(screen).getView().findViewById(ViewIds.unsnooze_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SnoozeManager.getInstance(context).isScheduled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Unsnoozing posts nothing under this id, so the lookup returns null.
        assertEquals(null, title(23453653));
        assertNotNull(screen.getWindow().getDecorView().findViewWithTag(SnoozeActivity.TAG_SNOOZE_BUTTON_PREFIX + 1));
    }

    @Test
    public void signingInSchedulesTheMonthlyBadgeReminderWhichShowsAndSchedulesTheNext() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertNotNull(reminder);
        // The reminder's trigger must equal nextReminderTime computed from the current time.
        assertEquals(ReminderScheduler.nextReminderTime(System.currentTimeMillis()), reminder.getTriggerAtMs());
        assertEquals(AlarmNotification.class.getName(),
                shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());

        reminder.operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(context.getString(StringResources.badge_monthly_reminder), shown.extras.getString(Notification.EXTRA_TEXT));
        // Handling the reminder schedules the following one, so one alarm remains after the first
        // has fired.
        assertEquals(1, alarms.getScheduledAlarms().size()); // the next month's
    }

    private static Fragment page(SnoozeActivity screen) {
        return screen.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Returns null when no notification was posted under the id, so callers can also assert
     * absence.
     */
    private String title(int id) {
        Notification shown = shadowOf(notifications).getNotification(id);
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TITLE);
    }
}
