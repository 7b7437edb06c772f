/*
 * Callback receiving the calendar of a month the user picks.
 */
package com.melriro.telematics.awards;

import java.util.Calendar;

public interface MonthSelectListener {
    void onMonthSelected(Calendar period);
}
