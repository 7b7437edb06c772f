package com.melriro.telematics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.gson.JsonObject;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.carriage.horseless.provider.VehicleProvider;
import com.melriro.telematics.data.carriage.vehicle.VehicleUpdateTask;
import com.melriro.telematics.guests.DeleteVehicleRequest;
import com.melriro.telematics.profile.VehicleLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import testutil.LocalHttp;
import testutil.AppFlow;
import testutil.StubBackend;

/** The driver's vehicles (no screen of the app uses these calls): loaded, updated and left at the backend. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @Before
    public void setUp() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
    }

    @Test
    public void theVehiclesAreLoadedTheirTimeZoneChangedAndOneLeft() throws Exception {
        Automobiles[] got = new Automobiles[1];
        new VehicleProvider(context).loadUserAutomobiles("1001", new ApiRequest.ResponseCallback<Automobiles>() {
            @Override public void onSuccess(Automobiles data) { got[0] = data; }
            @Override public void onError(int code, String errorCode, String message) { }
        });
        LocalHttp.await(() -> got[0] != null);
        assertEquals("2001", got[0].getVehicles()[0].getVehicleId());

        Automobiles.Vehicle civic = new VehicleLoader(context, "1001", true).load().getVehicles()[0];
        new VehicleUpdateTask("1001", TimeZone.getTimeZone("Europe/Paris"), context).execute(civic);
        LocalHttp.await(() -> "Europe/Paris".equals(civic.getTimeZoneName()));
        assertEquals("Europe/Paris", civic.getTimeZoneName());
        assertEquals("Europe/Paris", vehicle().get("timeZoneName").getAsString());

        DeleteVehicleRequest.DeleteVehicleBuilder delete = new DeleteVehicleRequest.DeleteVehicleBuilder();
        assertEquals(200, delete.setUserId("1001").setVehicleId("2001").build(context).execute(context));
        assertEquals(0, vehicle().getAsJsonObject("usersByRole").getAsJsonArray("OWNER").size());
    }

    @Test
    public void withoutTheBackendTheVehicleIsNotLeft() {
        backend.server.stop();
        DeleteVehicleRequest.DeleteVehicleBuilder delete = new DeleteVehicleRequest.DeleteVehicleBuilder();
        assertEquals(503, delete.setUserId("1001").setVehicleId("2001").build(context).execute(context));
    }

    private JsonObject vehicle() {
        synchronized (backend.server.getData()) {
            return backend.server.getData().getAsJsonArray("vehicles").get(0).getAsJsonObject().deepCopy();
        }
    }
}
