/*
 * Posts and cancels notifications keyed by an integer id, each opening an activity intent when
 * tapped. show first makes sure the channel exists, then wraps the intent in an immutable pending
 * intent whose request code is the notification id. cancel removes a notification by that same id.
 */
package com.melriro.telematics.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.StringResources;

/**
 * Posts and removes the app's simple notifications; creates the channel when it is missing.
 */
public final class Notifications {

    private Notifications() {
    }

    /**
     * Creates the notification channel (Android 8+) if it does not exist yet.
     */
    public static void ensureChannel(Context context, String channelId) {
        // Channels exist only from Android 8, so nothing is created on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating is skipped when the channel already exists, so the name and importance set
            // here take effect only the first time.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(StringResources.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Shows a notification that opens the intent's screen when touched.
     */
    public static void show(Context context, Intent intent, String title, String text, int id, String channelId) {
        ensureChannel(context, channelId);
        // Using the notification id as request code keeps the pending intents of different
        // notifications apart, while FLAG_UPDATE_CURRENT lets a repeated id replace the earlier
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(DrawableResources.notification_telematics)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}
