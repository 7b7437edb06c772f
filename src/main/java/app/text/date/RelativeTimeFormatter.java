/*
 * Describes a date relative to now, for example "3 minutes ago", in the default locale. A new
 * PrettyTime is created on each call.
 */
package app.text.date;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class RelativeTimeFormatter {
    public static String format(Date d) {
        PrettyTime relativeTime = new PrettyTime(Locale.getDefault());
        return relativeTime.format(d);
    }
}
