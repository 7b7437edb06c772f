/*
 * Reads weekly statistic scores and per-trip speed points through TripProvider against the backend
 * set up by the SignedIn rule, and compares them with the backend's own data. SignedIn.call runs a
 * provider call with a callback and returns what the callback received, which the tests treat as
 * either the result or an error string. A separate test builds the weekly request URL under an
 * Arabic locale to check that the dates keep ASCII digits.
 */
package com.melriro.telematics.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.data.SpeedDetails;
import com.melriro.telematics.profile.StatisticScore;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.trips.request.GetLastSevenDaysTripRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import testutil.SignedIn;

/** The last seven days and the speed data of the sample trips through TripProvider against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripProviderTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    private final TripProvider provider = new TripProvider(RuntimeEnvironment.getApplication());

    @Test
    public void theLastSevenDaysOfTheVehicleAreRead() throws Exception {
        Date to = new Date(1718114400000L);
        // Six days of 86,400,000 ms back from to, so from and to together cover seven days.
        Date from = new Date(to.getTime() - 6 * 24 * 3600 * 1000L);
        StatisticScore week = (StatisticScore) SignedIn.call(callback -> provider.getLastSevenDaysTrips(true, "2001", from, to, callback));
        JsonObject record = null;
        for (JsonElement e : signedIn.backend().getData().getAsJsonArray("statisticScores")) {
            // The record == null check keeps the first record of vehicle 2001, the one the
            // provider's result is compared with.
            if (record == null && "2001".equals(e.getAsJsonObject().get("vehicleId").getAsString())) record = e.getAsJsonObject();
        }
        assertEquals(record.get("tripCount").getAsInt(), week.getTripCount());
        assertEquals(Integer.valueOf(record.get("score").getAsInt()), week.getScore());
        assertEquals(record.getAsJsonObject("componentScores").get("speeding").getAsInt(), (int) week.getComponentScores().get("speeding"));
        // Vehicle 1201 with the flag false is expected to produce the 404 error string instead of
        // a score.
        assertEquals("error 404 RESOURCE_NOT_FOUND",
                SignedIn.call(callback -> provider.getLastSevenDaysTrips(false, "1201", from, to, callback)));
    }

    @Test
    public void theWeeksDatesAreSentWithLatinDigitsAlsoWhereTheLocaleWritesOthers() {
        Locale before = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the old default is saved first and restored in finally
        // to leave other tests unaffected.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            Date day = new Date(1718114400000L);
            String url = new GetLastSevenDaysTripRequest(RuntimeEnvironment.getApplication()).buildStatisticScoresUrl(true, "2001", day, day);
            // The URL itself is the failure message, so a wrong date format shows up in the
            // report.
            assertTrue(url, url.contains("startDate=2024-06-1"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theSampleTripsHaveSpeedData() throws Exception {
        List<Double> speeds = new ArrayList<>();
        for (Object point : (List<?>) SignedIn.call(callback -> provider.getSpeedDetails("3002", callback))) {
            speeds.add(((SpeedDetails) point).getKilometersPerHour());
        }
        // List.toString of the two points' speeds gives the exact expected text.
        assertEquals("[35.0, 72.4]", speeds.toString());
        // An unknown trip id gives the same 404 error string as an unknown vehicle.
        assertEquals("error 404 RESOURCE_NOT_FOUND", SignedIn.call(callback -> provider.getSpeedDetails("9999", callback)));
    }
}
