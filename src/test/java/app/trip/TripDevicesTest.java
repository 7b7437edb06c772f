/*
 * Registers a wedge device with DeviceManager under vehicle id "2001" and puts a WedgeSensor with
 * the same address in range. It then fires TripCallback.onTripStarted and waits until the
 * TripTracker reports that vehicle id. The listener collects started trips so the test can check
 * that exactly one start was delivered. WedgeSensor.reset runs after each test so one test's
 * sensor does not carry into the next.
 */
package app.trip;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.TripRecorder;
import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.WedgeDevicesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.devices.WedgeSensor;

/** Where the Bluetooth devices meet the trip: a trip's start verifies the vehicle's devices in range. */
@RunWith(RobolectricTestRunner.class)
public class TripDevicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void leave() {
        WedgeSensor.reset();
    }

    @Test
    public void aTripStartedWithTheVehiclesWedgeInRangeIsTaggedWithItsVehicle() throws Exception {
        // The ExternalDevice below is built with this sensor's address, which ties the in-range
        // sensor to vehicle "2001".
        WedgeSensor sensor = WedgeSensor.wedge("Wedge", "C0:FF:EE:00:00:11", "1.4.2", "WS-0011", 87).putInRange();
        DeviceManager.getInstance().addDevice(context,
                new ExternalDevice("Wedge", sensor.address, "WedgeDevice", null, "2001", false));
        List<Trip> started = new ArrayList<>();
        TripTracker tracker = new TripTracker(context, null, false, true, new TripRecorder.TripListener() {
            @Override
            public void onTripStarted(Trip trip) {
                started.add(trip);
            }

            @Override
            public void onTripUpdated(Trip trip) {
            }

            @Override
            public void onTripEnded(Trip trip) {
            }
        }, null, null);

        // The trip passed is null; the vehicle id arrives asynchronously, hence the wait on
        // getVehicleId instead of an immediate assertion.
        new TripCallback(tracker, context, context, null, false).onTripStarted(null);
        WedgeDevicesTest.await(context, () -> "2001".equals(tracker.getVehicleId()));

        assertEquals(1, started.size());
        assertEquals("2001", tracker.getVehicleId());
        // Stops the tracker's scanning so it does not keep running once the test ends.
        tracker.stopScanning();
    }
}
