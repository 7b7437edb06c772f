/*
 * Holds date and time formatters for the default locale, built once per instance: a SHORT date, a
 * MEDIUM date stored as longDate, and a MEDIUM time.
 */
package app.text.date;

import java.text.DateFormat;

public class DateFormats {
    public DateFormat shortDate;
    public DateFormat longDate;
    public DateFormat time;

    public DateFormats() {
        shortDate = DateFormat.getDateInstance(DateFormat.SHORT);
        longDate = DateFormat.getDateInstance(DateFormat.MEDIUM);
        time = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    }
}
