/*
 * A notification that opens the main activity with a rewards-clicked extra; the listener posts it
 * through the base showRewardsNotification.
 */
package com.melriro.telematics.pushnotification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.TelematicsActivity;

public class RewardsNotification extends BasePushNotification {

    public RewardsNotification(String vehicleId, boolean notificationByTimeBasedTag, String title, String message, int priority) {
        super(title, message, priority);
        // The base constructor already set summary to the first line. Only the time-based case
        // changes it, to the whole message, e.g. "120 points\nKeep going" rather than "120
        // points".
        if (!notificationByTimeBasedTag)
            summary = message.split("\\n")[0];
        else summary = message;
    }

    private Intent createRewardsIntent(Context context) {
        Intent contentIntent = new Intent(context, TelematicsActivity.class);
        // The receiving activity must read this exact key and expect a boolean.
        contentIntent.putExtra("rewardsNotifcationClicked", true);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return contentIntent;
    }

    @Override
    protected Notification buildNotification(Context context, String CHANNEL_ID) {
        Notification notification = createBuilder(context, createRewardsIntent(context), CHANNEL_ID)
                .build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        return notification;
    }
}
