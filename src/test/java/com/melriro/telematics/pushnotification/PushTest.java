package com.melriro.telematics.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @Test
    public void signingInRegistersThePushTokenAtTheBackend() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        assertTrue(Jobs.run(context, RegistrationIntentService.class));
        JsonObject[] held = new JsonObject[1];
        LocalHttp.await(() -> (held[0] = registration()) != null);
        assertNotNull(held[0]);
        assertEquals("1001", held[0].get("userId").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().a(), held[0].get("deviceToken").getAsString());
    }

    @Test
    public void anOdometerRequestIsShownAndOpensTheOdometerPhotoScreenOfItsVehicle() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        Notification shown = Push.deliver("ODOMETER_SNAPSHOT_REQUIRED", "vehicleId", "2001");
        assertEquals("Please submit a photo of your odometer.", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OdometerPhotoActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OdometerPhotoActivity.class, opened).setup().get();
        assertEquals("2001", screen.getIntent().getStringExtra(OdometerPhotoActivity.VEHICLE_ID));
    }

    @Test
    public void eachKindOfMessageOpensItsOwnScreen() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        Notification trip = Push.deliver("TRIP_SCORED", "tripId", "3001");
        assertEquals(TripDetailsActivity.class.getName(), shadowOf(trip.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2, trip.actions.length); // driver / passenger tagging
        assertEquals("Trip scored", trip.extras.getString(Notification.EXTRA_TITLE));
        Intent details = shadowOf(trip.contentIntent).getSavedIntent(); // the trip the screen loads, as it asks for it
        Object loaded = SignedIn.call(callback -> new TripProvider(context).getTripScoreRange(
                details.getStringExtra("group_id"), details.getStringExtra("user_id"), "3001", callback));
        assertEquals("3001", ((TripScore) loaded).getTripId());

        Intent rewards = shadowOf(Push.deliver("MONTHLY_BADGE_CHANGED", "vehicleId", "2001").contentIntent).getSavedIntent();
        assertEquals(TelematicsActivity.class.getName(), rewards.getComponent().getClassName());
        assertTrue(rewards.getBooleanExtra("rewardsNotifcationClicked", false));

        Intent other = shadowOf(Push.deliver("VEHICLE_ADDED", "vehicleId", "2001").contentIntent).getSavedIntent();
        assertEquals(TelematicsActivity.class.getName(), other.getComponent().getClassName());
        assertNull(other.getExtras() == null ? null : other.getExtras().get("rewardsNotifcationClicked"));

        int before = notifications.getActiveNotifications().length;
        Push.deliver("NO_SUCH_KEY", "tripId", "3001"); // a text the app doesn't know: nothing to show
        assertEquals(before, notifications.getActiveNotifications().length);
    }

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
