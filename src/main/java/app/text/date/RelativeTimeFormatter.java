package app.text.date;

import java.util.Date;
import java.util.Locale;

import m.c.a.c;

public class RelativeTimeFormatter {
    public static String format(Date d) {
        c relativeTime = new c(Locale.getDefault());
        return relativeTime.d(d);
    }
}
