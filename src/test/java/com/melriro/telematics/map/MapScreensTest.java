/*
 * Exercises the app's map screens under Robolectric: a trip's detail map, the geofence alert
 * screen, a service location screen, the geocoding helpers and the BaseMap wrapper. Results arrive
 * from background threads and from tasks posted to the main looper, so every check first waits in
 * await(), which alternates advancing the main looper's clock with short real sleeps until a
 * condition holds. MapViews gives the tests access to a map view's markers, lines, camera,
 * projection to screen points and touch gestures, and find() locates views by type. The
 * StubBackend.Running rule provides the backend data that the screens read and, for geofences,
 * write.
 */
package com.melriro.telematics.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapViews;
import com.melriro.maps4.BaseMap;
import com.melriro.maps4.ImsMapManager;
import com.melriro.telematics.DimenIds;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.alerts.GeofenceAlertsActivity;
import com.melriro.telematics.data.timeline.TimelineBaseAdapter;
import com.melriro.telematics.data.timeline.TripCardAdapter;
import com.melriro.telematics.repairpal.RepairPalServiceLocationActivity;
import com.melriro.telematics.repairpal.ServiceLocation;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.geocoding.CompositeAddress;
import app.geocoding.GeoAddress;
import app.geocoding.LatLng2;
import app.geocoding.LatLngBounds2;
import app.geocoding.LocationHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testutil.AppFlow;
import testutil.StubBackend;

/** The map screens under the stand-in map view, showing what the stand-in backend holds. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    @Rule
    public final StubBackend.Running stub = new StubBackend.Running();

    /** Runs the main looper, its clock included, until the condition holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus a 5 ms real sleep, which is 10 s of looper
        // time. On timeout it returns silently, and the assertion that follows fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idleFor advances the paused main looper's clock and runs the tasks that are due, so
            // delayed posts also fire. The sleep gives background threads time to deliver their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // One more idle after the condition holds runs any tasks posted in reaction to it before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static List<String> titles(MapView map) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a null title into "null", which is how untitled markers appear in
        // the expected lists.
        for (Marker marker : MapViews.markers(map)) titles.add(String.valueOf(marker.getTitle()));
        return titles;
    }

    @Test
    public void aTripCardOpensItsMapWithTheEventsAsMarkersAndTheRouteAsALineAndTheFilterNarrowsThem() throws Exception {
        // Reaches the trip list by the steps a user takes: sign in, open Profile from the side
        // navigation, then take the next started activity.
        Activity main = AppFlow.signIn("driver@example.com", "Drive2024");
        AppFlow.sideNav(main, "Profile");
        Activity profile = AppFlow.next();
        RecyclerView trips = find(profile.getWindow().getDecorView(), RecyclerView.class);
        await(() -> { // the sample trip's card (scrolled to), tapped once it shows
            // The adapter's entries are read directly because the card may not be bound yet. Until
            // scrolling has produced the card's holder the lambda returns false, and await repeats
            // the scroll and click.
            List<TimelineBaseAdapter.TimelineEntry> entries = ((TimelineBaseAdapter<?>) trips.getAdapter()).entries;
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i) instanceof TripCardAdapter.TripEntry && "3001".equals(((TripCardAdapter.TripEntry) entries.get(i)).trip.getTripId())) {
                    trips.scrollToPosition(i);
                    RecyclerView.ViewHolder card = trips.findViewHolderForAdapterPosition(i);
                    // performClick returns true only if a click listener ran, so await also keeps
                    // trying until the card can take the click.
                    return card != null && card.itemView.performClick();
                }
            }
            return false;
        });
        Activity details = AppFlow.next();
        assertTrue(details instanceof TripDetailsActivity);
        MapView map = find(details.getWindow().getDecorView(), MapView.class);
        // Six markers: two untitled ones followed by the four event markers.
        await(() -> MapViews.markers(map).size() == 6);

        assertEquals("[null, null, HARSH_BRAKING, HARSH_ACCELERATION, SPEEDING, HARSH_CORNERING]", titles(map).toString());
        // The first line on the map carries the route's nine points.
        assertEquals(9, MapViews.lines(map).get(0).getPoints().size());
        // Every marker must project strictly inside the view, so the camera has been fitted around
        // all of them.
        for (Marker marker : MapViews.markers(map)) {
            PointF at = MapViews.at(map, marker.getPosition());
            assertTrue(at.x > 0 && at.x < map.getWidth() && at.y > 0 && at.y < map.getHeight());
        }
        // The comma is replaced with a period so the check also passes in locales that use a
        // decimal comma.
        assertEquals("18.4 km", ((TextView) details.findViewById(ViewIds.distance_txt)).getText().toString().replace(',', '.'));

        Spinner filter = details.findViewById(ViewIds.event_name_spinner);
        // Position 1 of the event filter keeps only the braking events: the two untitled markers
        // stay and the three other event markers go.
        filter.setSelection(1);
        await(() -> MapViews.markers(map).size() == 3);
        assertEquals("[null, null, HARSH_BRAKING]", titles(map).toString());
        // The selection is checked again after the redraw, so redrawing must not reset the
        // spinner.
        assertEquals(1, filter.getSelectedItemPosition());

        Marker braking = MapViews.markers(map).get(2);
        // A touch at the braking marker's screen point with zero offset acts as a tap. The event
        // name then appears in a TextView inside the map view, which find() searches for.
        MapViews.touch(map, MapViews.at(map, braking.getPosition()), 0, 0);
        await(() -> find(map, TextView.class) != null);
        assertEquals("HARSH_BRAKING", find(map, TextView.class).getText().toString());
    }

    @Test
    public void theAlertsEntryListsTheVehiclesGeofenceAndAPannedMapIsSavedAsItsNewZone() throws Exception {
        stub.server.getData().getAsJsonArray("geofences").remove(0); // no zone yet: the first save adds one
        Activity main = AppFlow.signIn("driver@example.com", "Drive2024");
        AppFlow.sideNav(main, "Alerts");
        GeofenceAlertsActivity alerts = (GeofenceAlertsActivity) AppFlow.next();
        // await(GeofenceAlertsActivity) returns once the map view exists and the screen has stored
        // a nonzero centerMapLat.
        MapView map = await(alerts);
        LatLng start = MapViews.map(map).getCameraPosition().target;
        // With no zone and no location the camera starts at the screen's default place; only its
        // latitude is checked.
        assertEquals(40.7128, start.getLatitude(), 1e-4); // no zone and no location: the default place

        // Dragging 100 px left from the center pans the camera east, so the target's longitude
        // must grow. A nonzero centerMapLat shows that the screen recorded the camera.
        MapViews.touch(map, new PointF(map.getWidth() / 2f, map.getHeight() / 2f), -100, 0);
        await(() -> alerts.centerMapLat != 0 && MapViews.map(map).getCameraPosition().target.getLongitude() > start.getLongitude());
        // Leaving the screen saves the zone. The stored geofence gets target 2001 and a
        // coordinates[0] pair, whose index 1 holds the camera's longitude and index 0 the
        // latitude.
        alerts.onBackPressed();
        await(alerts::isFinishing);
        JsonObject zone = stub.server.getData().getAsJsonArray("geofences").get(0).getAsJsonObject();
        assertEquals("2001", zone.get("targetId").getAsString());
        assertEquals(MapViews.map(map).getCameraPosition().target.getLongitude(),
                zone.getAsJsonArray("coordinates").get(0).getAsJsonArray().get(1).getAsDouble(), 1e-4);

        // Reopening the screen shows the saved zone: the camera's longitude equals the stored one.
        AppFlow.sideNav(main, "Alerts");
        GeofenceAlertsActivity again = (GeofenceAlertsActivity) AppFlow.next();
        MapView shown = await(again);
        assertEquals(zone.getAsJsonArray("coordinates").get(0).getAsJsonArray().get(1).getAsDouble(),
                MapViews.map(shown).getCameraPosition().target.getLongitude(), 1e-4);
        // Dragging down by 100 px pans north, so centerMapLat must rise above the stored latitude.
        MapViews.touch(shown, new PointF(shown.getWidth() / 2f, shown.getHeight() / 2f), 0, 100);
        await(() -> again.centerMapLat > zone.getAsJsonArray("coordinates").get(0).getAsJsonArray().get(0).getAsDouble());
        again.onBackPressed();
        await(again::isFinishing);
        // There is still one geofence after the second save, so the existing zone was updated
        // rather than a second one added. Its latitude is the new center.
        assertEquals(1, stub.server.getData().getAsJsonArray("geofences").size());
        assertEquals(again.centerMapLat, stub.server.getData().getAsJsonArray("geofences").get(0).getAsJsonObject()
                .getAsJsonArray("coordinates").get(0).getAsJsonArray().get(0).getAsDouble(), 1e-4);
    }

    @Test
    public void aServiceLocationOfTheStandInShowsAsAMarkerWithItsDetails() throws Exception {
        // The shop is the first entry of the backend's serviceLocations array, parsed with the
        // same ServiceLocation.parseList the test hands to the screen.
        ServiceLocation shop = ServiceLocation.parseList(
                new JSONArray(stub.server.getData().get("serviceLocations").toString())).get(0);
        RepairPalServiceLocationActivity.start(AppFlow.signIn("driver@example.com", "Drive2024"), shop);
        Activity screen = AppFlow.next();
        MapView map = find(screen.getWindow().getDecorView(), MapView.class);
        // Waiting on the pin alone could assert before the camera has reached zoom 17, so both
        // conditions are awaited.
        await(() -> MapViews.markers(map).size() == 1 && MapViews.map(map).getCameraPosition().zoom == 17);

        Marker pin = MapViews.markers(map).get(0);
        assertEquals("Queen West Auto Service", pin.getTitle());
        assertEquals(43.6487, pin.getPosition().getLatitude(), 1e-9);
        PointF at = MapViews.at(map, pin.getPosition());
        // The pin projects to within one pixel of the view's center, so the camera is centered on
        // it.
        assertEquals(map.getWidth() / 2f, at.x, 1);
        assertEquals(map.getHeight() / 2f, at.y, 1);
        assertEquals("(416) 555-0142", ((TextView) screen.findViewById(ViewIds.location_phone_number)).getText().toString());
        // The address view puts the street on one line and the city, region and postal code on the
        // next.
        assertEquals("455 Queen Street West\nToronto, ON M5V 2A9",
                ((TextView) screen.findViewById(ViewIds.service_location_address)).getText().toString());
    }

    @Test
    public void aPlaceNameAndAPositionAreGeocodedThroughTheStandIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompositeAddress[] found = new CompositeAddress[2];
        // Both lookups are asynchronous. Each callback fills its own array slot, and await waits
        // until both are set.
        LocationHelper.geocodeAddress(context, "Brampton", address -> found[0] = address);
        LocationHelper.reverseGeocodeAt(context, new LatLng2(43.6534, -79.3838), address -> found[1] = address);
        await(() -> found[0] != null && found[1] != null);

        assertEquals(43.7315, found[0].getLocation().latitude, 1e-9);
        assertEquals("Brampton", found[0].getComponent(GeoAddress.AddressPart.CITY));
        // Reverse geocoding fills every named component; they are joined with spaces so that a
        // single comparison checks all of them.
        assertEquals("100 Queen Street West Toronto M5H 2N2 Ontario Canada", String.join(" ",
                found[1].getComponent(GeoAddress.AddressPart.STREET_NUMBER), found[1].getComponent(GeoAddress.AddressPart.STREET_NAME),
                found[1].getComponent(GeoAddress.AddressPart.CITY), found[1].getComponent(GeoAddress.AddressPart.POSTAL_CODE),
                found[1].getComponent(GeoAddress.AddressPart.REGION), found[1].getComponent(GeoAddress.AddressPart.COUNTRY)));
    }

    @Test
    public void aMapKeepsACameraSetBeforeItIsReadyFitsBoundsInsideItsPaddingAndReportsItsBoundsWidened() throws Exception {
        // A bare activity hosts the map, so only BaseMap and ImsMapManager take part.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        BaseMap map = ImsMapManager.getInstance().getDefaultMap();
        // The center and zoom are set before initWithResources creates the view, and getZoom
        // already reports 12. Once the view's map is ready, its camera takes the stored center and
        // zoom.
        map.setCenterAndZoom(new LatLng2(43.65, -79.38), 12);
        assertEquals(12, map.getZoom(), 0);
        // DimenIds.map_padding is the margin the map keeps around fitted bounds, as the pixel
        // checks below show.
        map.initWithResources(host, frame, DimenIds.map_padding, 0, null, null);
        MapView view = find(frame, MapView.class);
        await(() -> MapViews.map(view).getCameraPosition().zoom == 12);
        assertEquals(-79.38, MapViews.map(view).getCameraPosition().target.getLongitude(), 1e-9);

        // The assertions expect the east-west extent to be the limiting side: the west and east
        // corners land exactly on the padding, while the north and south corners fall inside it.
        map.setBounds(new LatLngBounds2(43.6390, -79.7624, 43.7315, -79.3832));
        await(() -> MapViews.map(view).getCameraPosition().zoom != 12);
        int padding = host.getResources().getDimensionPixelSize(DimenIds.map_padding);
        PointF southWest = MapViews.at(view, new LatLng(43.6390, -79.7624));
        PointF northEast = MapViews.at(view, new LatLng(43.7315, -79.3832));
        assertEquals(padding, southWest.x, 0.5); // the wider side meets the padding
        assertEquals(view.getWidth() - padding, northEast.x, 0.5);
        assertTrue(northEast.y > padding && southWest.y < view.getHeight() - padding);
        // After the fit, the wrapper's getZoom reports the view's current zoom.
        assertEquals(map.getZoom(), MapViews.map(view).getCameraPosition().zoom, 1e-9);

        // getBounds is the visible region widened by 0.0005 degrees, with north raised and west
        // lowered by that amount.
        LatLngBounds shown = MapViews.map(view).getProjection().getVisibleRegion().latLngBounds;
        assertEquals(shown.getLatNorth() + 0.0005, map.getBounds().getNorthEast().latitude, 1e-9);
        assertEquals(shown.getLonWest() - 0.0005, map.getBounds().getSouthWest().longitude, 1e-9);
    }

    /** The screen's map view once its map shows a camera reported idle. */
    private static MapView await(GeofenceAlertsActivity screen) throws InterruptedException {
        // Finding the view is not enough; the nonzero centerMapLat shows that the screen has also
        // read its camera.
        await(() -> find(screen.getWindow().getDecorView(), MapView.class) != null && screen.centerMapLat != 0);
        return find(screen.getWindow().getDecorView(), MapView.class);
    }

    /**
     * A depth-first search returns the first visible view of the type, starting with the root. A
     * matching view that is invisible or gone is skipped, but the search still goes on through its
     * children.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
