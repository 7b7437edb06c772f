/*
 * Exercises the vehicle calls against the signed-in backend: load through the provider and the
 * loader, a time-zone update through an async task, and the deletion request. The tests check both
 * the returned values and the backend's own records, read through vehicle. With the backend
 * stopped, the deletion request must come back with status 503.
 */
package com.melriro.telematics.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.melriro.telematics.data.carriage.horseless.provider.VehicleProvider;
import com.melriro.telematics.data.carriage.vehicle.VehicleUpdateTask;
import com.melriro.telematics.guests.DeleteVehicleRequest;
import com.melriro.telematics.profile.VehicleLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import testutil.LocalHttp;
import testutil.SignedIn;

/** The driver's vehicles (no screen of the app uses these calls): loaded, updated and left at the backend. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
    /**
     * The application context that every provider, loader and request here is built with.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void theVehiclesAreLoadedTheirTimeZoneChangedAndOneLeft() throws Exception {
        Object got = SignedIn.call(callback -> new VehicleProvider(context).loadUserAutomobiles("1001", callback));
        assertEquals("2001", ((Automobiles) got).getVehicles()[0].getVehicleId());

        // The loader runs synchronously on the test thread and yields the same first vehicle,
        // 2001.
        Automobiles.Vehicle civic = new VehicleLoader(context, "1001", true).load().getVehicles()[0];
        // The task runs asynchronously and writes the new zone into the vehicle object itself,
        // which the wait polls.
        new VehicleUpdateTask("1001", TimeZone.getTimeZone("Europe/Paris"), context).execute(civic);
        LocalHttp.await(() -> "Europe/Paris".equals(civic.getTimeZoneName()));
        assertEquals("Europe/Paris", civic.getTimeZoneName());
        // The backend's own record must carry the new zone too, not only the local object.
        assertEquals("Europe/Paris", vehicle().get("timeZoneName").getAsString());

        DeleteVehicleRequest.DeleteVehicleBuilder delete = new DeleteVehicleRequest.DeleteVehicleBuilder();
        // execute returns the HTTP status; after a 200, the OWNER list of the vehicle's
        // usersByRole must be empty.
        assertEquals(200, delete.setUserId("1001").setVehicleId("2001").build(context).execute(context));
        assertEquals(0, vehicle().getAsJsonObject("usersByRole").getAsJsonArray("OWNER").size());
    }

    @Test
    public void withoutTheBackendTheVehicleIsNotLeft() {
        signedIn.backend().stop();
        DeleteVehicleRequest.DeleteVehicleBuilder delete = new DeleteVehicleRequest.DeleteVehicleBuilder();
        // With the server stopped, execute reports 503 as a status instead of throwing.
        assertEquals(503, delete.setUserId("1001").setVehicleId("2001").build(context).execute(context));
    }

    /**
     * Copies the first vehicle under the data lock, so the caller reads a snapshot that later
     * requests cannot change.
     */
    private JsonObject vehicle() {
        synchronized (signedIn.backend().getData()) {
            return signedIn.backend().getData().getAsJsonArray("vehicles").get(0).getAsJsonObject().deepCopy();
        }
    }
}
