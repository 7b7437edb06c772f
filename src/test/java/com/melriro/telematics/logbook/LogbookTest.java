/*
 * Fetches vehicle 2001's trips through LogbookProvider and feeds each LogbookData result into a
 * LogbookList, which puts a date header before the trips of each day. rows() renders the list as
 * "day yyyy-MM-dd" and "trip id" strings, so the order and grouping are checked in one comparison.
 * The second test shows that a one-trip fetchRecent followed by fetchPage builds the same list as
 * a single larger fetch, and that a LogbookFilter narrows the trips returned.
 */
package com.melriro.telematics.logbook;

import static org.junit.Assert.assertEquals;

import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.DateHeaderItem;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.model.LogbookItem;
import com.melriro.telematics.logbook.model.LogbookList;
import com.melriro.telematics.logbook.model.TripItem;
import com.melriro.telematics.logbook.provider.LogbookProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import testutil.SignedIn;

/** The logbook of the sample vehicle through LogbookProvider against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    private final LogbookProvider provider = new LogbookProvider(RuntimeEnvironment.getApplication());

    @Test
    public void theLogbookListsTheTripsByDay() throws Exception {
        LogbookList list = new LogbookList();
        // A limit of 10 is more than the two trips held, so one call returns both. getServerTotal
        // reports the backend's count of 2.
        list.addData((LogbookData) SignedIn.call(callback -> provider.fetchRecent("2001", 10, null, callback)), true);
        assertEquals("[day 2024-06-10, trip 3001, day 2024-06-09, trip 3002]", rows(list));
        assertEquals(2, list.getServerTotal());
    }

    @Test
    public void pagesContinueTheListAndTheFilterNarrowsIt() throws Exception {
        LogbookList list = new LogbookList();
        // A limit of 1 yields only trip 3001. fetchPage with (1, 1) then supplies trip 3002, and
        // addData appends it under its own day header.
        list.addData((LogbookData) SignedIn.call(callback -> provider.fetchRecent("2001", 1, null, callback)), true);
        list.addData((LogbookData) SignedIn.call(callback -> provider.fetchPage("2001", 1, 1, null, callback)), true);
        assertEquals("[day 2024-06-10, trip 3001, day 2024-06-09, trip 3002]", rows(list));
        // getTotalCount counts the two trips across both pages; the headers do not count.
        assertEquals(2, list.getTotalCount());

        // The filter's third argument is a start date that drops the 2024-06-09 trip and keeps
        // trip 3001.
        LogbookFilter sinceJune10 = new LogbookFilter(null, null, new Date(1717992000000L), null);
        LogbookList filtered = new LogbookList();
        filtered.addData((LogbookData) SignedIn.call(callback -> provider.fetchRecent("2001", 10, sinceJune10, callback)), true);
        assertEquals("[day 2024-06-10, trip 3001]", rows(filtered));
        // An unknown vehicle id comes back as the error string, not as an empty list.
        assertEquals("error 404 RESOURCE_NOT_FOUND", SignedIn.call(callback -> provider.fetchRecent("9999", 10, null, callback)));
    }

    private static String rows(LogbookList list) {
        List<String> rows = new ArrayList<>();
        for (LogbookItem item : list.getEntries()) {
            if (item instanceof DateHeaderItem) {
                // A new formatter is made per header and set to that header's own time zone, so
                // the printed day does not depend on the JVM's default zone.
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                day.setTimeZone(((DateHeaderItem) item).getTimeZone());
                rows.add("day " + day.format(((DateHeaderItem) item).getDate()));
            } else {
                // Any entry that is not a header is cast to TripItem; any other LogbookItem type
                // would throw ClassCastException.
                rows.add("trip " + ((TripItem) item).getTripScore().getTripId());
            }
        }
        return rows.toString();
    }
}
