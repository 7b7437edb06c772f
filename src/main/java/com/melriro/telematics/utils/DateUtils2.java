/*
 * Date and time helpers that pick date formats from app settings and string resources, format
 * durations with plural resources, and compare or step calendar dates. Formats built from
 * resources use the default time zone, and the aggregation strings use yyyy-MM-dd with US digits
 * so they stay the same in every locale. Duration output is assembled from separate hour, minute
 * and second plural strings.
 */
package com.melriro.telematics.utils;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.PluralsResources;
import com.melriro.telematics.StringResources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {

  /**
   * Milliseconds in one day: 1000 × 60 × 60 × 24 = 86,400,000, which still fits in an int.
   */
  private static final int IE_MS_IN_DAY = 1000 * 60 * 60 * 24;
  public static final String AGG_DATE_FORMAT = "yyyy-MM-dd";

  /**
   * Gets a date format matching the case, respecting the 12/24 hour format.
   *
   * @param context the context
   * @return the date time format
   */
  public static java.text.DateFormat getDateTimeFormat(Context context) {

    java.text.DateFormat dateTimeInstance = null;

    TimeZone tz = TimeZone.getDefault();

    if (context == null)
      return null;

    // With custom formats on, the medium date-time pattern from resources is used and the
    // 12/24-hour setting is not consulted.
    if (AppConfig.getInstance(context).useCustomDateFormats()) {
      if (context.getString(StringResources.medium_date_time_format) != null && !context.getString(StringResources.medium_date_time_format).isEmpty()) {
        dateTimeInstance = new SimpleDateFormat(context.getString(StringResources.medium_date_time_format));
      }
      dateTimeInstance.setTimeZone(tz);
      return dateTimeInstance;
    }

    // The device 12/24-hour setting picks which resource pattern is used, and the pattern is then
    // read for the default locale.
    int format = android.text.format.DateFormat.is24HourFormat(context) ?
            StringResources.trip_stats_startEndDateTimeFormat_24 : StringResources.trip_startEnd_date_time_android;

    StringBuilder sb = new StringBuilder();

    if (format != 0 && context.getString(format, Locale.getDefault()) != null && !context.getString(format, Locale.getDefault()).isEmpty()) {
      sb.append(context.getString(format, Locale.getDefault()));
    }

    dateTimeInstance = (sb.toString() != null && !sb.toString().isEmpty()) ? new SimpleDateFormat(sb.toString(), Locale.getDefault()) : dateTimeInstance;
    dateTimeInstance.setTimeZone(tz);

    return dateTimeInstance;
  }

  /**
   * Format date time.
   *
   * @param context the context
   * @param time    the time in epoch format
   * @return the formatted date time
   */
  public static String formatDateTime(final Context context, final long time) {
    // A time of 0 is treated as no value and gives null instead of the 1970 epoch.
    return time != 0 ? getDateTimeFormat(context).format(time) : null;
  }

  public static String getFirstOfCurrentMonth() {

    // Only the day is set, so the time of day stays at the current time, which the yyyy-MM-dd
    // output does not show.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.DAY_OF_MONTH, 1);

    SimpleDateFormat format = new SimpleDateFormat(AGG_DATE_FORMAT, Locale.US);
    return format.format(calendar.getTime());
  }

  public static String formatDate(final Date date, final TimeZone timeZone, final int dateFormat) {

    DateFormat df = DateFormat.getDateInstance(dateFormat);
    df.setTimeZone(timeZone);

    return df.format(date);
  }

  public static int daysBetween(final Date dt1, final Date dt2) {
    return daysBetween(dt1, dt2, TimeZone.getDefault());
  }

  public static int daysBetween(final Date dt1, final Date dt2, final TimeZone timezone) {

    int conversion = Math.round(IE_MS_IN_DAY);
    // Divides the raw millisecond difference by one day and rounds to the nearest whole day, so a
    // 36-hour gap gives 1.5 and rounds to 2. The result is positive when dt1 is later than dt2.
    return Math.round((dt1.getTime() - dt2.getTime()) / (float) conversion);
  }

  public static java.text.DateFormat getDiscountDateFormat(Context context) {

    java.text.DateFormat dateInstance;

    dateInstance = new SimpleDateFormat(context.getString(StringResources.discount_updated_date_format), Locale.getDefault());

    dateInstance.setTimeZone(TimeZone.getDefault());

    return dateInstance;
  }

  public static String formatDuration(Context context, int seconds) {
    // Seconds beyond whole minutes are dropped. For example, 3725 seconds gives 1 hour and 125 %
    // 60... that is (3725 % 3600) / 60 = 2 minutes, and 45 seconds gives 0 minutes.
    int hours = seconds / 3600;

    int minutes = ((seconds % 3600) / 60);

    StringBuilder sb = new StringBuilder();

    // Under an hour only the minutes part appears, so the output never has a leading zero-hour
    // part.
    if (hours > 0) {
      sb.append(formatHours(context, hours)).append(" ");
    }

    sb.append(formatMinutes(context, minutes));

    return sb.toString();
  }

  public static String formatShortDuration(Context context, int seconds) {
    int minutes = seconds / 60;

    // Under a minute shows the seconds, otherwise whole minutes.
    int remainingSeconds = seconds % 60;
    // Negative input would give a negative remainder, so anything below one second is shown as 0
    // seconds. For example, 125 seconds falls to the minutes branch and shows 2 minutes.
    if (seconds < 1) {
      remainingSeconds = 0;
    }

    return seconds < 60 ? DateUtils2.formatSeconds(context, remainingSeconds) : DateUtils2.formatMinutes(context, minutes);
  }

  private static String formatHours(Context context, int hours) {

    // A count of zero gives an empty string rather than a zero-hours plural.
    return hours != 0 ? context.getResources().getQuantityString(PluralsResources.hrs, hours, hours) : "";
  }

  private static String formatMinutes(Context context, int minutes) {

    // Negative counts are clamped to 0, both for choosing the plural form and for the shown
    // number.
    return context.getResources().getQuantityString(PluralsResources.mins, Math.max(0, minutes), Math.max(0, minutes));
  }

  private static String formatSeconds(Context context, int seconds) {

    return context.getResources().getQuantityString(PluralsResources.secs, Math.max(0, seconds), Math.max(0, seconds));
  }

  public static String getFirstOfPreviousMonth() {

    final Calendar calendar = Calendar.getInstance();
    // Day is set to 1 before the month is stepped back, so a date like March 31 cannot spill past
    // the end of February.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    // In January this sets month -1, which the lenient default Calendar rolls over to December of
    // the previous year.
    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);

    SimpleDateFormat format = new SimpleDateFormat(AGG_DATE_FORMAT, Locale.US);
    return format.format(calendar.getTime());
  }

  public static Date getStartOfYear() {
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.MONTH, Calendar.JANUARY);
    // Only the date is reset; the time of day stays at the current time.
    calendar.set(Calendar.DAY_OF_YEAR, 1);
    return calendar.getTime();
  }

  public static boolean isSameDay(Date one, Date other) {
    return isSameDay(one, other, null);
  }

  public static boolean isSameDay(Date one, Date other, TimeZone timezone) {
    // Two dates count as the same day when their yyyyMMdd strings match. Without a zone, both are
    // rendered in the default zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);

    if (timezone != null) {
      format.setTimeZone(timezone);
    }

    return format.format(one).equals(format.format(other));
  }

  /**
   * Each date is rendered in its own zone, so instants hours apart can still match when their
   * local calendar days are equal.
   */
  public static boolean isSameDayInZones(Date one, Date other, TimeZone timeZoneOne, TimeZone timeZoneTwo) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
    SimpleDateFormat formatTwo = new SimpleDateFormat("yyyyMMdd", Locale.US);

    if (timeZoneOne != null) {
      format.setTimeZone(timeZoneOne);
    }

    if (timeZoneTwo != null) {
      formatTwo.setTimeZone(timeZoneTwo);
    }

    return format.format(one).equals(formatTwo.format(other));
  }

  public static boolean isSameMonth(Date one, Date other) {
    Calendar oneCal = Calendar.getInstance();
    oneCal.setTime(one);

    Calendar otherCal = Calendar.getInstance();
    otherCal.setTime(other);
    // Year and month come from default-zone calendars, so both must match; the same month in
    // different years is not equal.
    return oneCal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)
            && oneCal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH);
  }

  /**
   * Format short date string.
   *
   * @param context       the context
   * @param dateTimeMills the epoch date time in mills format
   * @return the short date string
   */
  public static String formatShortDate(Context context, long dateTimeMills) {

    DateFormat formatter;

    // Custom formats use the short pattern from resources, and otherwise the locale's SHORT date
    // style is used.
    if (AppConfig.getInstance(context).useCustomDateFormats()) {
      formatter = new SimpleDateFormat(context.getString(StringResources.short_date_format));
    } else {
      formatter = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    return formatter.format(dateTimeMills);
  }
}
