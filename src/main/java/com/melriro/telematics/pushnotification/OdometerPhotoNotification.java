/*
 * A notification whose tap opens the odometer photo screen for one vehicle; it reuses the base
 * builder and only swaps in its own content intent.
 */
package com.melriro.telematics.pushnotification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.preferences.OdometerPhotoActivity;

public class OdometerPhotoNotification extends BasePushNotification {

    String vehicleId;

    OdometerPhotoNotification(String vehicleId, String title, String message, int priority) {
        super(title, message, priority);
        this.vehicleId = vehicleId;
    }

    @Override
    protected Notification buildNotification(Context context, String CHANNEL_ID) {
        // This matches the base build except for the intent, so the icon, sound, flags and
        // vibration all come from createBuilder.
        Notification notification = createBuilder(context, createOdometerIntent(context), CHANNEL_ID)
                .build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        return notification;
    }


    protected Intent createOdometerIntent(Context context) {
        Intent contentIntent = new Intent(context, OdometerPhotoActivity.class);
        contentIntent.putExtra(OdometerPhotoActivity.VEHICLE_ID, vehicleId);
        // CLEAR_TOP closes activities above an existing odometer screen in the task instead of
        // stacking another.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return contentIntent;
    }

}
