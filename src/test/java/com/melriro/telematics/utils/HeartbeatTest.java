/*
 * Checks the daily heartbeat from sign-in to the backend: sign-in enqueues WorkManager work tagged
 * with the worker's class name, runHeartbeatJob runs the matching JobScheduler job, and
 * heartbeats() reads what the backend stored. A second test stops the server first and expects the
 * work to stay enqueued. The last test covers the one-time move from a repeating alarm to the
 * worker, guarded by the citu.is.worker preference.
 */
package com.melriro.telematics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.google.gson.JsonArray;
import com.melriro.utility.android.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testutil.Jobs;
import testutil.LocalHttp;
import testutil.AppFlow;
import testutil.StubBackend;

/** The daily heartbeat: scheduled at sign-in, run by WorkManager, held by the backend. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    /**
     * WorkManager tag under which the heartbeat work is enqueued and looked up.
     */
    private static final String TAG = HeartbeatWorker.class.getName();
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @Test
    public void afterSignInTheHeartbeatIsSentAndHeldByTheBackend() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        assertTrue(runHeartbeatJob()); // WorkManager's job, once due
        LocalHttp.await(() -> heartbeats().size() > 0);
        assertEquals(1, heartbeats().size());
        assertEquals("1001", heartbeats().get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals("android", heartbeats().get(0).getAsJsonObject().get("platform").getAsString());
        // "1.0" is compared with the version the app reports, taken from its manifest.
        assertEquals("1.0", heartbeats().get(0).getAsJsonObject().get("appVersion").getAsString()); // the manifest's
    }

    @Test
    public void aHeartbeatNobodyAnswersStaysScheduled() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        // With the server stopped, the request gets no answer and the backend stores no heartbeat.
        backend.server.stop(); // nobody answers
        assertTrue(runHeartbeatJob());
        assertEquals(0, heartbeats().size());
        // The failed work stays ENQUEUED rather than failing, so it will run again.
        assertEquals(WorkInfo.State.ENQUEUED, states().get(0).getState()); // tried again the next day
    }

    @Test
    public void theAlarmHeartbeatIsReplacedByTheWorkerOnceAtTheAppsStart() {
        // the application's start has run the upgrade: marked, and nobody signed in, so no work
        assertTrue(PreferenceUtils.getBoolean(context, "citu.is.worker"));
        // Starting the app marked the upgrade done but enqueued nothing, since nobody is signed
        // in.
        assertTrue(states().isEmpty());

        Intent old = new Intent("com.melriro.telematics.alarm_heartbeat_notification_receiver");
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, old, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // A daily repeating alarm with the old broadcast recreates what the upgrade has to cancel.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, alarm);
        // Clearing the flag makes the upgrade run again; setting a user id on the next line lets
        // it enqueue work.
        PreferenceUtils.putBoolean(context, "citu.is.worker", false);
        com.melriro.telematics.data.activation.SessionManager.setUserId(context, "1001");
        // The upgrade is expected to cancel the alarm and enqueue exactly one heartbeat work.
        HeartbeatWorker.upgradeFromAlarm(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(1, states().size());
        // The flag set by the first call makes the second one do nothing, so there is still one
        // work.
        HeartbeatWorker.upgradeFromAlarm(context); // once only
        assertEquals(1, states().size());
    }

    /** WorkManager's JobScheduler job of the heartbeat, run as the system runs it once due. */
    private boolean runHeartbeatJob() throws Exception {
        LocalHttp.await(() -> !states().isEmpty());
        String work = states().get(0).getId().toString();
        // WorkManager puts the work id into the job extras under EXTRA_WORK_SPEC_ID, which is how
        // the right job is picked among all queued ones.
        return Jobs.run(context, SystemJobService.class, job -> work.equals(job.getExtras().getString("EXTRA_WORK_SPEC_ID")));
    }

    private List<WorkInfo> states() {
        try {
            return WorkManager.getInstance(context).getWorkInfosByTag(TAG).get();
        } catch (Exception e) {
            // Checked exceptions from get() become assertion errors so states() can be called
            // inside lambdas.
            throw new AssertionError(e);
        }
    }

    private JsonArray heartbeats() {
        synchronized (backend.server.getData()) {
            // The server thread may add to the data; locking on it and deep-copying gives the
            // assertions a stable snapshot.
            return backend.server.getData().getAsJsonArray("heartbeats").deepCopy();
        }
    }
}
