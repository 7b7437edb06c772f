/*
 * Tests the reverse-lookup caching of the geocoder against a back-end stub that records each
 * listener and answers only when the test calls it. The tests check that equal points share one
 * request while it is in flight and are then served from the cache. They also check that a null
 * answer is not cached, and that once eleven points are stored the first one is dropped.
 */
package app.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachedGeocoderTest {
    /** A back-end that holds each reverse lookup until the test answers it. */
    static class HeldGeocoder implements GeocoderProvider {
        final List<Listener> held = new ArrayList<>();

        /**
         * Forward lookups are not tested, so this stub never answers them.
         */
        @Override
        public void geocode(Context context, String address, Listener listener) {
        }

        @Override
        public void reverseGeocode(Context context, LatLng2 location, Listener listener) {
            held.add(listener);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void repeatedLookupIsAnsweredFromTheCacheAndInFlightOnesAreMerged() {
        HeldGeocoder backend = new HeldGeocoder();
        CachedGeocoder geocoder = new CachedGeocoder();
        geocoder.setDelegate(backend);
        List<CompositeAddress> answers = new ArrayList<>();
        LatLng2 point = new LatLng2(45.5, -73.6);

        geocoder.reverseGeocode(context, point, answers::add);
        // This is a separate object with the same coordinates, so the merge must go by value
        // equality and not by identity.
        geocoder.reverseGeocode(context, new LatLng2(45.5, -73.6), answers::add);
        assertEquals("two lookups of one point make one back-end request", 1, backend.held.size());

        CompositeAddress address = new CompositeAddress(null, point, new ArrayList<GeoAddress>());
        // Answering the one held request must reach both waiting listeners.
        backend.held.get(0).onResult(address);
        assertEquals(2, answers.size());

        geocoder.reverseGeocode(context, point, answers::add);
        assertEquals("a repeated lookup does not reach the back-end", 1, backend.held.size());
        // The cached answer is the same object, not a copy.
        assertSame(address, answers.get(2));
    }

    @Test
    public void aNullAnswerDoesNotJamLaterLookups() {
        HeldGeocoder backend = new HeldGeocoder();
        CachedGeocoder geocoder = new CachedGeocoder();
        geocoder.setDelegate(backend);
        List<CompositeAddress> answers = new ArrayList<>();
        geocoder.reverseGeocode(context, new LatLng2(1, 2), answers::add);
        // After a null answer the next lookup must reach the back-end again, which shows that null
        // was neither cached nor left as a pending request.
        backend.held.get(0).onResult(null);
        assertNull(answers.get(0));
        geocoder.reverseGeocode(context, new LatLng2(1, 2), answers::add);
        assertEquals("the point is looked up again", 2, backend.held.size());
    }

    @Test
    public void theOldestEntryLeavesOnceTenAreCached() {
        HeldGeocoder backend = new HeldGeocoder();
        CachedGeocoder geocoder = new CachedGeocoder();
        geocoder.setDelegate(backend);
        for (int i = 0; i < 11; i++) {
            geocoder.reverseGeocode(context, new LatLng2(i, 0), a -> { });
            backend.held.get(i).onResult(new CompositeAddress(null, new LatLng2(i, 0), new ArrayList<GeoAddress>()));
        }
        // Point 10 was stored last, so it is still cached and no request is made.
        geocoder.reverseGeocode(context, new LatLng2(10, 0), a -> { });
        assertEquals(11, backend.held.size());
        // Point 0 was stored first and was evicted when the eleventh point arrived, so it costs a
        // new request.
        geocoder.reverseGeocode(context, new LatLng2(0, 0), a -> { });
        assertEquals("the first point was dropped", 12, backend.held.size());
    }
}
