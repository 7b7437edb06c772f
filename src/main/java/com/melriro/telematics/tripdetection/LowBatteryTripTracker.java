/*
 * Keeps a per-outcome log of trips ended by low battery. When a trip is cancelled or ignored and
 * the event source matches "Low Battery", the current millisecond time and a trailing comma are
 * appended to that outcome's preference string, so "t1," becomes "t1,t2,".
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;

import app.text.TextUtils2;

import com.melriro.utility.android.PreferenceUtils;

public class LowBatteryTripTracker {

    public static void recordBatteryEvent(Context context, String tripRole, String eventSource) {
        // Any other role leaves preferences untouched; a null role throws NullPointerException
        // from the string switch.
        switch (tripRole) {
            case "cancelled":
                if (TextUtils2.isSameText("Low Battery", eventSource)) {
                    PreferenceUtils.putString(context, "key:battery_cancel"
                            , PreferenceUtils.getString(context, "key:battery_cancel", "")
                                    + Long.toString(System.currentTimeMillis()) + ",");
                }
                break;
            case "ignored":
                if (TextUtils2.isSameText("Low Battery", eventSource)) {
                    PreferenceUtils.putString(context, "key:battery_ignore"
                            , PreferenceUtils.getString(context, "key:battery_ignore", "")
                                    + Long.toString(System.currentTimeMillis()) + ",");
                }
                break;
        }
    }
}
