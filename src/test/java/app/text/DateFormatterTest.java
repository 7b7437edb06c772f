/*
 * Compares each DateFormatter style with the platform DateFormat output for the same instant, so
 * the expected strings follow the default locale and time zone instead of being fixed text. SHORT
 * matches the short date, and LONG_TIME matches the medium date and medium time joined by a space.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.text.date.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {
    @Test
    public void formatsEachStyle() {
        Date date = new Date(1700000000000L);
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(date),
                DateFormatter.format(DateFormatter.DateStyle.SHORT, date));
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " "
                        + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date),
                DateFormatter.format(DateFormatter.DateStyle.LONG_TIME, date));
        String relative = DateFormatter.format(DateFormatter.DateStyle.DURATION,
                new Date(System.currentTimeMillis() - 3 * 3600_000L));
        assertTrue(relative, relative.contains("3 hours ago"));
    }
}
