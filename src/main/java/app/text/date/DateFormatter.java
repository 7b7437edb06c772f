/*
 * Formats a Date in one of four styles, using shared locale formatters or a relative-time
 * description.
 */
package app.text.date;

import java.util.Date;

public class DateFormatter {
    /**
     * Built once when the class loads, so the formatters keep the default locale in effect at that
     * time.
     */
    private static DateFormats formats = new DateFormats();

    // Format style of a {@link Date}
    public enum DateStyle {
        SHORT,
        LONG,
        LONG_TIME,
        DURATION
    }

    public enum DurationFormat {
        HHMM,
        HHMMSS,
        DAYS,
        HOURS,
        MINUTES,
        SECONDS,
        DURATION,
    }

    public static String format(DateStyle style, Date date) {
        switch (style) {
            case SHORT:
                return formats.shortDate.format(date);
            case LONG:
                return formats.longDate.format(date);
            case LONG_TIME:
                // Joins the medium date and the medium time with a single space.
                return formats.longDate.format(date) + " " + formats.time.format(date);
            case DURATION:
            // DURATION, and any style without a case of its own, produces relative text such as "3
            // minutes ago".
            default:
                return RelativeTimeFormatter.format(date);
        }
    }
}
