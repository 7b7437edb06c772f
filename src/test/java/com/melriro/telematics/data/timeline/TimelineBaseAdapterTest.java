/*
 * Checks the order and day headers the timeline adapter produces. One trip is added with false,
 * and then two later trips are added one by one with true. The test then reads each entry's type
 * and time.
 */
package com.melriro.telematics.data.timeline;

import static org.junit.Assert.assertEquals;

import com.melriro.telematics.data.timeline.TimelineBaseAdapter.TimelineEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Day headers of the timeline when entries come in at its head. */
@RunWith(RobolectricTestRunner.class)
public class TimelineBaseAdapterTest {

    @Test
    public void aNewDayAtTheHeadGetsAHeaderAlsoWhenTheOnlyDatedEntryIsTheFirst() {
        TimelineBaseAdapter<TimelineEntry> adapter = new TimelineBaseAdapter<>();
        // The two later trips go in with true, and the second of them is one hour (3600000 ms)
        // after the first.
        adapter.addEntries(List.of(trip(1718002800000L)), false);
        adapter.addEntry(trip(1718114400000L), true);
        adapter.addEntry(trip(1718118000000L), true);
        List<String> rows = new ArrayList<>();
        for (TimelineEntry entry : adapter.entries) {
            rows.add(entry.type + " " + entry.date.getTime());
        }
        // Expected: a type 0 header at the first head-added trip's time, the two head-added trips
        // newest first, then the original trip with no header of its own.
        assertEquals("[0 1718114400000, 1 1718118000000, 1 1718114400000, 1 1718002800000]", rows.toString());
    }

    /**
     * Type 1 marks a trip; the header entries seen in the result carry type 0.
     */
    private static TimelineEntry trip(long time) {
        TimelineEntry entry = new TimelineEntry(new Date(time));
        entry.type = 1;
        return entry;
    }
}
