/*
 * Checks push handling end to end against a local backend. After sign-in, the registration job
 * posts this device's token. Messages delivered through Push.deliver become notifications, and the
 * test follows their content and action intents to see where they lead. The pending intents' saved
 * intents are read through Robolectric shadows to find the screen each one starts. Backend records
 * are read under the lock on the backend's data object, and LocalHttp.await polls until the app's
 * requests have reached the backend.
 */
package com.melriro.telematics.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.preferences.OdometerPhotoActivity;
import com.melriro.telematics.trips.provider.TripProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import app.device.DeviceUtils;
import testutil.Jobs;
import testutil.LocalHttp;
import testutil.Push;
import testutil.SignedIn;
import testutil.AppFlow;
import testutil.StubBackend;

/** Push: the token registered at sign-in, and push messages shown as their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application context; the NotificationManager taken from it is used to count
     * active notifications.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @Test
    public void signingInRegistersThePushTokenAtTheBackend() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        // The registration service is run as a job, and the backend is then polled for the record
        // that job posts.
        assertTrue(Jobs.run(context, RegistrationIntentService.class));
        // A one-element array lets the lambda keep the record it found, since a lambda cannot
        // assign to a local variable.
        JsonObject[] held = new JsonObject[1];
        LocalHttp.await(() -> (held[0] = registration()) != null);
        assertNotNull(held[0]);
        assertEquals("1001", held[0].get("userId").getAsString());
        // The token sent to the backend must equal the one the Firebase instance reports for this
        // app.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().a(), held[0].get("deviceToken").getAsString());
    }

    @Test
    public void anOdometerRequestIsShownAndOpensTheOdometerPhotoScreenOfItsVehicle() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        // Push.deliver takes a message key followed by data key/value pairs and returns the
        // notification that was shown.
        Notification shown = Push.deliver("ODOMETER_SNAPSHOT_REQUIRED", "vehicleId", "2001");
        assertEquals("Please submit a photo of your odometer.", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped inside the notification's pending intent.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OdometerPhotoActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is built from that intent, so the vehicle id can only have reached it as an
        // intent extra.
        Activity screen = Robolectric.buildActivity(OdometerPhotoActivity.class, opened).setup().get();
        assertEquals("2001", screen.getIntent().getStringExtra(OdometerPhotoActivity.VEHICLE_ID));

        // An activity is registered for the image-capture action with the default category, so
        // that the photo button's intent resolves to an app.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        View root = screen.getWindow().getDecorView();
        root.findViewWithTag(OdometerPhotoActivity.TAG_PHOTO).performClick();
        // The capture intent that the screen started holds the output uri that the camera app is
        // meant to write to.
        Intent capture = shadowOf(screen).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // the camera app writes the photo through the app's provider
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // A few bytes are written through the content resolver, as a camera app would, so the
        // screen has a photo file to send.
        try (OutputStream photo = context.getContentResolver().openOutputStream(output)) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Returning RESULT_OK for the capture tells the screen that the photo was taken.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        ((TextView) root.findViewWithTag(OdometerPhotoActivity.TAG_READING)).setText("48250");
        root.findViewWithTag(OdometerPhotoActivity.TAG_SEND).performClick();
        LocalHttp.await(screen::isFinishing);
        // The snapshot is read at index 0 of odometerSnapshots, on the expectation that it is the
        // only one.
        JsonObject snapshot = backend.server.getData().getAsJsonArray("odometerSnapshots").get(0).getAsJsonObject();
        assertEquals("48250", snapshot.get("reading").getAsString());
        assertTrue(snapshot.has("image"));
    }

    @Test
    public void eachTripNotificationsDriverButtonTagsItsOwnTrip() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        // Two notifications are delivered for different trips; pressing the first one's Driver
        // action must tag only trip 3001, so each action intent has to carry its own trip id.
        Notification first = Push.deliver("TRIP_SCORED", "tripId", "3001");
        Push.deliver("TRIP_SCORED", "tripId", "3002");
        first.actions[0].actionIntent.send(); // Driver
        LocalHttp.await(() -> transportMode("3001") != null);
        assertEquals("DRIVER", transportMode("3001"));
        assertNull(transportMode("3002"));
    }

    /**
     * Returns the trip's transportMode, or null when the field is absent or JSON null, and reads
     * it under the data lock.
     */
    private String transportMode(String tripId) {
        synchronized (backend.server.getData()) {
            JsonObject trip = AppFlow.record(backend.server, "trips", "tripId", tripId);
            return trip.has("transportMode") && !trip.get("transportMode").isJsonNull() ? trip.get("transportMode").getAsString() : null;
        }
    }

    @Test
    public void aMessageWithANumberAmongItsTextArgumentsIsShown() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        // The localisation arguments mix a string and a number, and the test only requires that a
        // notification still comes back.
        assertNotNull(Push.deliver("TRIP_SCORED", "tripId", "3001", "body_loc_args", "[\"Civic\", 87]"));
    }

    @Test
    public void eachKindOfMessageOpensItsOwnScreen() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        Notification trip = Push.deliver("TRIP_SCORED", "tripId", "3001");
        assertEquals(TripDetailsActivity.class.getName(), shadowOf(trip.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2, trip.actions.length); // driver / passenger tagging
        assertEquals("Trip scored", trip.extras.getString(Notification.EXTRA_TITLE));
        // The test asks the trip provider with the group and user ids that the details intent
        // carries; SignedIn.call returns the value passed to the callback.
        Intent details = shadowOf(trip.contentIntent).getSavedIntent(); // the trip the screen loads, as it asks for it
        Object loaded = SignedIn.call(callback -> new TripProvider(context).getTripScoreRange(
                details.getStringExtra("group_id"), details.getStringExtra("user_id"), "3001", callback));
        assertEquals("3001", ((TripScore) loaded).getTripId());

        Intent rewards = shadowOf(Push.deliver("MONTHLY_BADGE_CHANGED", "vehicleId", "2001").contentIntent).getSavedIntent();
        assertEquals(TelematicsActivity.class.getName(), rewards.getComponent().getClassName());
        assertTrue(rewards.getBooleanExtra("rewardsNotifcationClicked", false));

        Intent other = shadowOf(Push.deliver("VEHICLE_ADDED", "vehicleId", "2001").contentIntent).getSavedIntent();
        assertEquals(TelematicsActivity.class.getName(), other.getComponent().getClassName());
        // When there are no extras this compares null with null; otherwise it requires that the
        // rewards flag is missing.
        assertNull(other.getExtras() == null ? null : other.getExtras().get("rewardsNotifcationClicked"));

        // The notification count is taken before delivery, so that the unknown key is shown to add
        // no notification.
        int before = notifications.getActiveNotifications().length;
        Push.deliver("NO_SUCH_KEY", "tripId", "3001"); // a text the app doesn't know: nothing to show
        assertEquals(before, notifications.getActiveNotifications().length);
    }

    /**
     * Returns the push registration whose identifier equals this device's id, or null while there
     * is none yet, which keeps the await loop polling.
     */
    private JsonObject registration() {
        synchronized (backend.server.getData()) {
            for (JsonElement e : backend.server.getData().getAsJsonArray("pushRegistrations")) {
                if (DeviceUtils.getDeviceId(context).equals(e.getAsJsonObject().get("identifier").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
