/*
 * Builds and posts a notification from a title, message and icon id, and lets subclasses change
 * what a tap opens. Each show method calls buildNotification, which gets a tap intent from
 * createContentIntent and wraps it in createBuilder's settings. Subclasses override
 * buildNotification, and sometimes createBuilder, to use their own intent or add actions. A static
 * counter shared by every instance and subclass gives each posted notification a new id.
 * showReplacingNotification instead reuses one fixed id, so each such post replaces the one before
 * it.
 */
package com.melriro.telematics.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melriro.telematics.ColorResources;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.utility.android.PreferenceUtils;
import app.text.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class BasePushNotification {

    /**
     * Fixed id used by showReplacingNotification and cancelAll. The mask keeps it in 0..65535, and
     * it comes from the Class object's hash, so it does not change while the process runs.
     */
    protected static final int NOTIFICATION_ID = BasePushNotification.class.hashCode() & 0xffff;

    /**
     * The counter is static, so one sequence serves all instances and subclasses; it starts at 0,
     * so the first id handed out is 1.
     */
    private static AtomicInteger notificationIdCounter = new AtomicInteger();

    protected String title;
    protected String summary;
    protected String message;
    protected int priority;

    public BasePushNotification(String title, String message, int priority){
        this.title = title;
        // The collapsed text is the message up to its first line break, e.g. "Trip scored\nTap for
        // details" gives "Trip scored". A message that starts with a line break gives an empty
        // summary, and a null message throws NullPointerException.
        summary = message.split("\\n")[0];
        this.message = message;
        this.priority = priority;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(context);
        try{
            notificationManager.cancel(id);
        } catch (Exception e){
            Logger.warn("IMSNotification", "Cancel notification", e);
        }
    }

    public static void cancelAll(Context context){
        cancelNotification(context,NOTIFICATION_ID);
    }

    protected NotificationCompat.Builder createBuilder(Context context, Intent contentIntent, String CHANNEL_ID){
        // The request code is the counter's current value. The show methods evaluate
        // nextNotificationId() before buildNotification, so with the counter at 4 both the
        // notification id and this request code become 5, keeping each notification's tap intent
        // apart.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, notificationIdCounter.get(), contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(summary)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setColor(context.getResources().getColor(ColorResources.notification_color))
                .setContentIntent(contentPendingIntent)
                .setSmallIcon(priority)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(2);

        // CATEGORY_ALARM exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_ALARM);
        }

        return builder;
    }

    public Integer nextNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }

    protected Notification buildNotification(Context context, String CHANNEL_ID) {
        Notification notification = createBuilder(context, createContentIntent(context), CHANNEL_ID)
                .build();
        // Vibration is added to the built notification's defaults, on top of the sound set in the
        // builder.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        return notification;
    }

    protected Intent createContentIntent(Context context) {
        Intent contentIntent = new Intent(context, TelematicsActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return contentIntent;
    }

    public void showNotification(Context context, String CHANNEL_ID) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(nextNotificationId(), buildNotification(context, CHANNEL_ID));
    }

    public void showNotificationWithNewId(Context context, String CHANNEL_ID) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(nextNotificationId(), buildNotification(context, CHANNEL_ID));
    }

    // Only one notification messages from server is shown
    public void showReplacingNotification(Context context, String CHANNEL_ID) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(context, CHANNEL_ID));
    }

    public void showRewardsNotification(Context context, String CHANNEL_ID) {
        boolean doRefreshIfBackground = true;
        // The preference is written before posting, so it is set whether or not the user taps the
        // notification.
        PreferenceUtils.putBoolean(context, "showRewards",
                doRefreshIfBackground);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(nextNotificationId(), buildNotification(context, CHANNEL_ID));
    }

}
