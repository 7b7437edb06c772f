package com.melriro.telematics.tripdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.uploadservice.Uploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import testutil.Drive;
import testutil.LocalHttp;
import testutil.StubBackend;

/** Trip detection as the app joins it: started from sign-in, fed a drive, its trip file uploaded. */
@RunWith(RobolectricTestRunner.class)
public class TripDetectionTest {
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        ReflectionHelpers.setStaticField(TripManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        StubBackend.stop(backend);
    }

    /** Signs in on a phone with the permissions granted, as a user does, and waits for the primary-device work. */
    static void signInWithPermissions(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        View root = logon.getWindow().getDecorView();
        ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText("driver@example.com");
        ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText("Drive2024");
        root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
        LocalHttp.await(() -> shadowOf(app).getNextStartedActivity() != null);
        runUntil(() -> TripManager.getInstance(app).isMonitoring());
    }

    /** Runs the main looper (a second at a time) while background work goes on, until the condition holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    @Test
    public void aDriveFedAfterSignInIsDetectedRecordedAndUploaded() throws Exception {
        signInWithPermissions(app);
        assertTrue(TripManager.getInstance(app).isMonitoring());

        Drive.feed(Path.of("stubs/drives/drive.csv"));
        JsonArray uploads = backend.getData().getAsJsonArray("uploads");
        runUntil(() -> uploads.size() > 0);

        assertEquals(1, uploads.size());
        JsonObject upload = uploads.get(0).getAsJsonObject();
        assertEquals("1001", upload.get("userId").getAsString());
        assertEquals(app.device.DeviceUtils.getDeviceId(app),
                upload.get("deviceId").getAsString());
        assertTrue(upload.get("fileName").getAsString().endsWith("_3.zip"));
        runUntil(() -> Uploader.getUploadDirectory(app).list().length == 0);
        assertEquals(0, Uploader.getUploadDirectory(app).list().length);
    }
}
