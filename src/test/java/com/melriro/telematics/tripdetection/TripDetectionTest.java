package com.melriro.telematics.tripdetection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.melriro.telematics.authentication.LogonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.backend.BackendServer;
import testutil.LocalHttp;
import testutil.StubBackend;

/** Trip detection as the app joins it: started from sign-in, fed a drive, its file uploaded. */
@RunWith(RobolectricTestRunner.class)
public class TripDetectionTest {
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        StubBackend.stop(backend);
    }

    @Test
    public void signingInStartsTripDetection() throws Exception {
        androidx.work.Logger.setLogger(new androidx.work.Logger.LogcatLogger(android.util.Log.DEBUG));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        View root = logon.getWindow().getDecorView();
        ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText("driver@example.com");
        ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText("Drive2024");
        root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
        LocalHttp.await(() -> shadowOf(app).getNextStartedActivity() != null);
        for (int i = 0; i < 400 && !TripManager.getInstance(app).isMonitoring(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        System.out.println("DBG " + androidx.work.WorkManager.getInstance(app).getWorkInfosByTag("primarydevice").get());
        assertTrue(TripManager.getInstance(app).isMonitoring());
    }
}
