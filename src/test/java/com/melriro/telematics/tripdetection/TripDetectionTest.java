/*
 * Runs trip detection end to end inside the app: sign-in on a prepared phone starts monitoring, a
 * recorded drive file is fed in, and the resulting trip file is uploaded to a backend started for
 * each test. Other tests check the about screen's status, the battery rules, a refused upload, a
 * walk that must not become a trip and a boot while signed out. setUp starts the backend and
 * clears TripManager's static instance so every test gets a fresh manager; tearDown stops the
 * backend. Drive.runUntil and Drive.run keep the app running while a test waits for a condition.
 */
package com.melriro.telematics.tripdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.device.DeviceUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.network.NetworkUtils;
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
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.backend.BackendServer;
import testutil.AppFlow;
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
        // Nulling the manager's static instance field by reflection keeps monitoring started in
        // one test from carrying into the next.
        ReflectionHelpers.setStaticField(TripManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        StubBackend.stop(backend);
    }

    /** Signs in on a phone with the permissions granted, as a user does, and waits for the primary-device work. */
    static void signInWithPermissions(Application app) throws Exception {
        Drive.preparePhone();
        AppFlow.signIn("driver@example.com", "Drive2024");
        // Monitoring starts after sign-in's follow-up work, so the helper waits until isMonitoring
        // turns true.
        Drive.runUntil(() -> TripManager.getInstance(app).isMonitoring());
    }

    @Test
    public void aDriveFedAfterSignInIsDetectedRecordedAndUploaded() throws Exception {
        signInWithPermissions(app);
        assertTrue(TripManager.getInstance(app).isMonitoring());

        Drive.feed(Path.of("stubs/drives/drive.csv"));
        // The wait below re-reads this array's size, relying on it being the backend's own array
        // that grows as uploads arrive.
        JsonArray uploads = backend.getData().getAsJsonArray("uploads");
        Drive.runUntil(() -> uploads.size() > 0);

        assertEquals(1, uploads.size());
        JsonObject upload = uploads.get(0).getAsJsonObject();
        assertEquals("1001", upload.get("userId").getAsString());
        assertEquals(DeviceUtils.getDeviceId(app),
                upload.get("deviceId").getAsString());
        // Only the name's ending is checked; the rest of the uploaded file name is not fixed by
        // the test.
        assertTrue(upload.get("fileName").getAsString().endsWith("_3.zip"));
        // After a successful upload the local trip file is removed, so the upload directory ends
        // empty.
        Drive.runUntil(() -> Uploader.getUploadDirectory(app).list().length == 0);
        assertEquals(0, Uploader.getUploadDirectory(app).list().length);
    }

    @Test
    public void theAboutScreenShowsTheLiveDetectionState() throws Exception {
        signInWithPermissions(app);
        Activity about = Robolectric.buildActivity(AboutTripDetection.class).setup().get();
        assertTrue(((ToggleButton) about.findViewById(ViewIds.about_trip_tb_status)).isChecked());
        assertTrue(((TextView) about.findViewById(ViewIds.about_trip_tv_trip_status_list)).getText().toString()
                .contains("\"isMonitoring\":true"));
        assertEquals(DeviceUtils.getDeviceId(app), ((TextView) about.findViewById(ViewIds.about_trip_tv_UUID)).getText().toString());
    }

    @Test
    public void aLowBatteryKeepsDetectionOff() throws Exception {
        Drive.preparePhone();
        // Level 5 on scale 100 is 5 %, which the test expects to keep detection from being allowed
        // while not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertFalse(TripManager.getInstance(app).isTripDetectionAllowed(app));
        // The same 5 % with a charging status is expected to allow recording, so charging
        // outweighs the low level here.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(TripManager.getInstance(app).canRecord(app));
    }

    @Test
    public void aFailedUploadKeepsTheTripFile() throws Exception {
        signInWithPermissions(app);
        // A trip file is written straight into the upload directory, named from the device id, so
        // the upload has something to send without a drive.
        File trip = new File(Uploader.getUploadDirectory(app), DeviceUtils.getDeviceId(app) + "_1000_3.csv");
        Files.writeString(trip.toPath(), "131,1000,43.65,-79.38,0.0,1,5.0,0.0,0.0,5.0\n");
        try (LocalHttp refusing = new LocalHttp()) {
            // Five queued 500 answers make every attempt within the test's span fail.
            for (int i = 0; i < 5; i++) refusing.answer(500, "");
            // Pointing the base URL property at the local server sends the uploader's requests
            // there instead of to the backend.
            System.setProperty(NetworkUtils.BASE_URL_PROPERTY, refusing.url("/"));
            new Uploader(app, null).scheduleUpload();
            Drive.run(60, () -> !refusing.paths.isEmpty());
            // A condition that never holds, so this waits out its full limit and gives further
            // attempts their chance before the file is checked.
            LocalHttp.await(() -> false);
            assertEquals("/api/v2/trips/upload", refusing.paths.get(0));
        }
        // The file must survive the failed upload, or the trip would be lost.
        assertTrue(trip.exists());
    }

    @Test
    public void aWalkWakesDetectionButIsNotRecordedAsATrip() throws Exception {
        signInWithPermissions(app);
        StringBuilder walk = new StringBuilder();
        // Steps of 3 seconds from 0 to 297 give 100 location rows and 100 WALKING activity rows,
        // each latitude being 43.6532 plus second * 1.4 / 111320.
        for (int second = 0; second < 300; second += 3) {
            walk.append(second).append(",location,").append(43.6532 + second * 1.4 / 111320).append(",-79.3832,1.4,5,0\n");
            walk.append(second).append(",activity,WALKING,90\n");
        }
        Path file = Files.createTempFile("walk", ".csv");
        Files.writeString(file, walk);
        Drive.feed(file);
        // The condition never holds, so the fed walk runs for the full span.
        Drive.run(300, () -> false);

        // Detection is still monitoring after the walk, yet no upload and no trip file exist.
        assertTrue(TripManager.getInstance(app).isMonitoring());
        assertEquals(0, backend.getData().getAsJsonArray("uploads").size());
        assertEquals(0, Uploader.getUploadDirectory(app).list().length);
    }

    @Test
    public void bootStartsNoDetectionWhileSignedOut() throws Exception {
        Drive.preparePhone();
        // The intent is limited to the app's own package so only its receivers get the boot
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Drive.run(5, () -> false);
        assertFalse(TripManager.getInstance(app).isMonitoring());
    }
}
