/*
 * Exercises the vehicle-health flow opened from the side navigation: picking the selected
 * vehicle's trouble code, then the estimate list, a repair's own screen and the shop row. The
 * SignedIn rule supplies the session and the backend. A test can extend the backend's estimate
 * data under its data lock before the screens ask for it. giveLocation sets the location
 * permission and posts a GPS fix. open takes the next started screen, waits until its list has
 * rows and lays the list out at a fixed size, so that those rows exist as child views.
 */
package com.melriro.telematics.repairpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.data.Automobiles;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import testutil.AppFlow;
import testutil.LocalHttp;
import testutil.SignedIn;

/** RepairPal from the side navigation: the selected vehicle's trouble code, its estimate, repairs and shops. */
@RunWith(RobolectricTestRunner.class)
public class RepairPalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void theSideNavigationListsTheVehiclesTroubleCodeWithItsEstimate() throws Exception {
        // One shop is added to the P0420 estimate for vehicle rp-2001, and it appears in the list
        // as the row after the replacement range.
        synchronized (signedIn.backend().getData()) {
            JsonObject estimate = signedIn.backend().getData().getAsJsonObject("repairpal").getAsJsonObject("estimates")
                    .getAsJsonObject("rp-2001").getAsJsonObject("P0420");
            estimate.add("locations", JsonParser.parseString("[{name: 'Main St Auto', address: '1 Main St', city: 'Toronto',"
                    + " state: 'ON', zip_code: 'M5V', certified: true, rating: 4.5, phone_number: '4165550100', lat: 43.65, long: -79.38}]"));
        }
        // Permission and a fix are set before the main screen is built, so the estimate screen can
        // use the location.
        giveLocation(true);
        TelematicsActivity main = Robolectric.buildActivity(TelematicsActivity.class).setup().get();
        AppFlow.sideNav(main, "Vehicle health");
        AlertDialog codes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code dialog lists the vehicle's codes with P0420 first, and clicking position 0
        // picks it and starts the details screen.
        assertEquals("P0420", codes.getListView().getAdapter().getItem(0));
        codes.getListView().performItemClick(null, 0, 0);

        RecyclerView rows = open();
        // AppFlow.texts gathers every row's text in layout order, so this one string fixes both
        // the content and the order of the rows.
        assertEquals("[Catalyst System Efficiency Below Threshold, "
                + "The catalytic converter is not cleaning the exhaust as well as it should., Common symptoms, "
                + "\u2022 Check engine light on\n\u2022 Rotten egg smell, Common problems, "
                + "\u2022 Worn catalytic converter\n\u2022 Faulty oxygen sensor, Diagnosis, $88 - $111, "
                + "Catalytic Converter Replacement, $1,060 - $1,350, Main St Auto, 1 Main St, "
                + "Estimates are based on typical repair costs in your area.]", AppFlow.texts(rows).toString());

        // The third laid-out child opens the repair's own screen; its texts must include the
        // repair description, its price ranges and a bulleted item list.
        rows.getChildAt(2).performClick();
        Activity solution = AppFlow.next();
        List<String> details = AppFlow.texts(solution.getWindow().getDecorView());
        assertTrue(details.toString(), details.containsAll(List.of("The catalytic converter is replaced with a new one.",
                "$110 - $140", "$950 - $1,210", "$1,060 - $1,350", "\u2022 Catalytic converter\n\u2022 Gaskets\n")));

        rows.getChildAt(3).performClick();
        // The shop row starts its screen from the application, and the shop travels as a
        // parcelable extra under EXTRA_LOCATION.
        ServiceLocation shop = shadowOf(app).getNextStartedActivity().getParcelableExtra(RepairPalServiceLocationActivity.EXTRA_LOCATION);
        assertEquals("Main St Auto", shop.getName());
    }

    @Test
    public void withoutLocationItAsksForOneAndAnUnmappedVehicleOrNoCodeShowsTheError() throws Exception {
        TelematicsActivity main = Robolectric.buildActivity(TelematicsActivity.class).setup().get();
        // A vehicle built only from this JSON reports no trouble codes, so choosing a code shows
        // the error dialog instead.
        RepairPalCodeDetailsActivity.chooseCode(main, vehicle("{make: 'FORD', model: 'F150', vin: '1FTEW1EP0JFA00001'}"));
        assertEquals("The vehicle reports no trouble codes.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // With location denied, the details screen shows its location-off layout.
        giveLocation(false);
        RepairPalCodeDetailsActivity.start(main, Automobiles.getInstance().getSelectedVehicle(), "P0420");
        assertEquals(View.VISIBLE, open().findViewById(R.id.repairpal_location_off_layout).getVisibility());

        giveLocation(true);
        // With location granted, the same JSON-only vehicle gets a single error row.
        RepairPalCodeDetailsActivity.start(main, vehicle("{make: 'FORD', model: 'F150', vin: '1FTEW1EP0JFA00001'}"), "P0420");
        assertEquals("[Repair details are not available right now.]", AppFlow.texts(open()).toString());
    }

    private static Automobiles.Vehicle vehicle(String json) throws Exception {
        return new Automobiles.Vehicle(new JSONObject(json));
    }

    /**
     * Grants fine location, or denies both fine and coarse location. In either case it enables GPS
     * and posts a fix at 43.65, -79.38 stamped with the current time.
     */
    private void giveLocation(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.65);
        here.setLongitude(-79.38);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    /** Starts the screen the app started last and returns its list once its rows came, laid out. */
    private RecyclerView open() throws Exception {
        Activity screen = AppFlow.next();
        // The list is taken to be the first child of the content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        LocalHttp.await(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying the list out at exactly 480 by 8000 pixels gives every row room, so
        // getChildAt can reach each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }
}
