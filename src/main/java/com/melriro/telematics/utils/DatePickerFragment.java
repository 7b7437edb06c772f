/*
 * Builds a date picker dialog fragment whose starting day and optional earliest and latest
 * selectable times are set through the static factories before the fragment is shown. The starting
 * day is stored as year, month and day in the fragment arguments, and the limits and listener are
 * plain fields. onCreateDialog later reads these back and falls back to today's date when no
 * arguments were set.
 */
package com.melriro.telematics.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.StyleResources;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment {

  public static String KEY_YEAR = "YEAR";
  public static String KEY_MONTH = "MONTH";
  public static String KEY_DAY = "DAY";
  DatePickerDialog.OnDateSetListener listener;
  /**
   * Long.MIN_VALUE means no limit; onCreateDialog applies a limit only when the value is strictly
   * greater, so the smallest long cannot be used as a real bound.
   */
  public long minDate = Long.MIN_VALUE, maxDate = Long.MIN_VALUE;


  /**
   * Month is stored as the zero-based Calendar value, which is what DatePickerDialog expects, so
   * no adjustment is needed when it is read back.
   */
  private static void putDateArguments(Fragment fragment, Date initialDate) {

    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(initialDate);
    Bundle args = new Bundle();
    args.putInt(KEY_YEAR, cal.get(Calendar.YEAR));
    args.putInt(KEY_MONTH, cal.get(Calendar.MONTH));
    args.putInt(KEY_DAY, cal.get(Calendar.DAY_OF_MONTH));

    fragment.setArguments(args);
  }

  /**
   * Passes no initial date, so no arguments are set and the dialog opens on the current day with
   * the given limits.
   */
  public static DatePickerFragment newInstanceWithLimits(DatePickerDialog.OnDateSetListener listener, long minDateTime, long maxDateTime) {
    return newInstanceWithLimits(null, listener, minDateTime, maxDateTime);
  }

  public static DatePickerFragment newInstance(Date initialDate, DatePickerDialog.OnDateSetListener listener) {
    DatePickerFragment fragment = new DatePickerFragment();
    fragment.listener = listener;

    // A null date leaves the arguments unset; that absence is what makes onCreateDialog use
    // today's date.
    if (initialDate != null)
      putDateArguments(fragment, initialDate);

    return fragment;
  }

  public static DatePickerFragment newInstanceWithMaxDate(Date initialDate, DatePickerDialog.OnDateSetListener listener, long maxDate) {
    // Only the upper limit is set; Long.MIN_VALUE for the minimum leaves the earliest date
    // unrestricted.
    return newInstanceWithLimits(initialDate, listener, Long.MIN_VALUE, maxDate);
  }

  public static DatePickerFragment newInstanceWithLimits(Date initialDate, DatePickerDialog.OnDateSetListener listener, long minDate, long maxDate) {
    DatePickerFragment fragment = newInstance(initialDate, listener);

    fragment.minDate = minDate;
    fragment.maxDate = maxDate;

    return fragment;
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    int year, month, day;

    // Null arguments mean no initial date was given, so the current date in the default time zone
    // is used instead.
    if (args != null) {
      year = args.getInt(KEY_YEAR);
      month = args.getInt(KEY_MONTH);
      day = args.getInt(KEY_DAY);
    } else {
      final Calendar c = Calendar.getInstance();

      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      day = c.get(Calendar.DAY_OF_MONTH);
    }

    // Create a new instance of DatePickerDialog and return it
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), StyleResources.AlertDialogTheme, listener, year, month, day);

    // Limits are epoch milliseconds and go to the underlying DatePicker, which limits which days
    // can be picked.
    if (minDate > Long.MIN_VALUE) {
      dialog.getDatePicker().setMinDate(minDate);
    }

    if (maxDate > Long.MIN_VALUE) {
      dialog.getDatePicker().setMaxDate(maxDate);
    }
    // Empty title replaces the default title the dialog would show for the selected date.
    dialog.setTitle(""); //Remove default title
    return dialog;
  }

}
