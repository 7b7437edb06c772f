/*
 * Groups one row's title text, spinner and layout in a single object; the constructor stores all
 * three, and the public fields stay writable afterwards.
 */
package com.melriro.telematics.alerts;

import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

class AlertRowHolder {
    public TextView titleView;
    public Spinner spinner;
    public LinearLayout layout;

    public AlertRowHolder(TextView titleView, Spinner spinner, LinearLayout layout) {
        this.titleView = titleView;
        this.spinner = spinner;
        this.layout = layout;
    }
}
