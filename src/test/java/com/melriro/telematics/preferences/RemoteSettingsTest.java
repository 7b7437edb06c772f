/*
 * Signs in through AppFlow, then checks that settings downloaded from the backend land in a
 * SharedPreferences file named after the user id. It also checks that uploadSetting changes the
 * local value only when the backend accepts it. upload() runs one upload of the
 * inactivity-notification setting and blocks in LocalHttp.await until its callback has run. The
 * second test stops the server before uploading to take the error path.
 */
package com.melriro.telematics.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melriro.telematics.R;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.LocalHttp;
import testutil.AppFlow;
import testutil.StubBackend;

/** Remote settings and capabilities: downloaded at sign-in, a changed setting held by the backend. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();
    /**
     * The key comes from the same string resource that upload() passes to uploadSetting, so the
     * tests read the key the app writes.
     */
    private final String inactivity = context.getString(R.string.key_settings_inactivity_notification);

    @Test
    public void signingInMirrorsTheSettingsAndAChangedOneIsHeldByTheBackend() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        SharedPreferences mine = context.getSharedPreferences("1001", Context.MODE_PRIVATE);
        // The download finishes only after sign-in returns, hence the wait for the key to appear.
        LocalHttp.await(() -> mine.contains(inactivity));
        assertTrue(mine.getBoolean(inactivity, false));
        // The analytics date goes to the default preferences, not to the user's file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains(RemoteSettingsManager.ENABLE_ANALYTICS_GLOBAL_DATE));

        int[] result = upload(false);
        assertEquals(1, result[0]);
        // After a successful upload the local value is false, and the backend's settings for user
        // 1001 hold "false" under enableInactivityNotification.
        assertFalse(mine.getBoolean(inactivity, true));
        // Read while holding the data object's monitor, the same one the backend's data is guarded
        // with elsewhere in these tests.
        synchronized (backend.server.getData()) {
            assertEquals("false", backend.server.getData().getAsJsonObject("settings").getAsJsonObject("1001")
                    .getAsJsonObject("enableInactivityNotification").get("value").getAsString());
        }
    }

    @Test
    public void aChangeTheBackendDoesNotTakeIsNotKept() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        SharedPreferences mine = context.getSharedPreferences("1001", Context.MODE_PRIVATE);
        LocalHttp.await(() -> mine.contains(inactivity));
        // With the server stopped the upload fails, and the local value stays at the true that was
        // downloaded.
        backend.server.stop();
        assertEquals(-1, upload(false)[0]);
        assertTrue(mine.getBoolean(inactivity, false));
    }

    /** {1} on success, {-1, code} on an error. */
    private int[] upload(boolean value) throws InterruptedException {
        // Slot 0 stays 0 until a callback runs, which is the condition the wait checks.
        int[] result = new int[2];
        new RemoteSettingsManager(context).uploadSetting(R.string.key_settings_inactivity_notification, value,
                new RemoteSettingsManager.OnSettingsLoadFinished() {
                    @Override public void onSuccess() { result[0] = 1; }
                    @Override public void onError(int errorCode) { result[0] = -1; result[1] = errorCode; }
                });
        LocalHttp.await(() -> result[0] != 0);
        return result;
    }
}
