/*
 * Builds and posts the system notification for a snooze that started or ended. The type picks the
 * text resources and a fixed numeric ID for each kind. That ID is used as the PendingIntent
 * request code and as the notify or cancel ID, so a new notification of one type replaces the
 * previous one of that type. Tapping the notification opens SnoozeActivity on top of the parent
 * stack declared for TelematicsActivity. show() chains buildNotification into postNotification,
 * and passing null to postNotification cancels that type's notification instead.
 */
package com.melriro.telematics.snooze;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.melriro.telematics.ColorResources;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.TelematicsActivity;

public class SnoozeNotification {
    private NotificationType type;
    private Intent intent;
    /**
     * When not null, replaces the default body text chosen by type.
     */
    private String message;

    public enum NotificationType {
        SNOOZE_STARTED,
        SNOOZE_ENDED
    }

    public SnoozeNotification(NotificationType type, Intent intent, String message) {
        this.type = type;
        this.intent = intent;
        this.message = message;
    }

    public Notification buildNotification(Context context) {
        Intent SnoozeIntent = new Intent(context, SnoozeActivity.class);
        SnoozeIntent.setAction("SnoozeActivity.FROM_NOTIFICATION");
        // These two IDs match the ones in postNotification, so the PendingIntent request code and
        // the posted notification share an ID per type.
        int NOTIFICATIOIN_ID = type == NotificationType.SNOOZE_STARTED ? 23453654 : 23453653;

        String tickerText, contentTitle;

        // The "title" resource goes to both the ticker and the title, while contentTitle actually
        // carries the body resource into the content text.
        if (type == NotificationType.SNOOZE_STARTED) {
            tickerText = context.getString(StringResources.snooze_notification_start_title);
            contentTitle = context.getString(StringResources.snooze_notification_start_body);
        } else {
            tickerText = context.getString(StringResources.snooze_notification_end_title);
            contentTitle = context.getString(StringResources.snooze_notification_end_body);
        }

        if (message != null) {
            contentTitle = message;
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(TelematicsActivity.class);
        stackBuilder.addNextIntent(SnoozeIntent);
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that has the same request code
        // instead of making a new one; FLAG_IMMUTABLE stops other apps from altering the intent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATIOIN_ID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android 8 and later the notification is posted to the channel with this ID, and that
        // channel must already exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "c.i.t.channelID");
        builder.setTicker(tickerText);
        builder.setContentTitle(tickerText);
        builder.setContentText(contentTitle);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DrawableResources.notification_telematics);
        builder.setColor(context.getResources().getColor(ColorResources.notification_color));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);

        // Notification.CATEGORY_ALARM exists only from API 21, so older devices skip the category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_ALARM);
        }

        Notification notification = builder.build();
        // ORs default vibration into the built notification's defaults, leaving the explicitly set
        // sound in place.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        return notification;
    }

    public void show(Context context) {
        Notification notification = buildNotification(context);
        postNotification(context, notification);
    }

    public void postNotification(Context context, Notification notification) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A null notification means "remove": the branch below cancels this type's ID instead of
        // posting.
        if (notification != null) {
            if (type == NotificationType.SNOOZE_STARTED) {
                notificationManager.notify(23453654, notification);
            } else {
                notificationManager.notify(23453653, notification);
            }
        } else {
            // Any exception from cancelling is logged and swallowed, so a failed removal never
            // reaches the caller.
            try {
                if (type == NotificationType.SNOOZE_STARTED) {
                    notificationManager.cancel(23453654);
                } else {
                    notificationManager.cancel(23453653);
                }
            } catch (Exception e) {
                Log.e("SnoozeNotification", "cancel notification error", e);
            }
        }
    }
}
