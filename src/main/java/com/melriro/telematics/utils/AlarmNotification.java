/*
 * Turns the monthly badge reminder broadcast into a notification whose tap opens
 * TelematicsActivity above its declared parent activities. After posting it, the code calls
 * ReminderScheduler.schedule again, the same call BootCompleteReceiver makes after a reboot. A
 * null intent, or one with any other action, does nothing.
 */
package com.melriro.telematics.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ColorResources;
import com.melriro.telematics.reminder.ReminderScheduler;

/**
 * Class that receives the monthly badge reminder and sends a notification to the user
 */
public class AlarmNotification extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            String intentAction = intent.getAction();
            if ("c.i.t.monthly_badge_reminder".equals(intentAction))
            {
                Intent intentToFire = new Intent(context, TelematicsActivity.class);

                // Builds an artificial back stack
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // addParentStack uses the parent activities declared for TelematicsActivity in the
                // manifest, so Back after the tap goes to that parent instead of leaving the app.
                stackBuilder.addParentStack(TelematicsActivity.class);
                stackBuilder.addNextIntent(intentToFire);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across
                // reminders; FLAG_IMMUTABLE is required for pending intents on Android 12 and
                // later.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "c.i.t.channelID");
                mBuilder.setContentTitle(context.getString(StringResources.app_name));
                mBuilder.setContentText(context.getString(StringResources.badge_monthly_reminder));
                mBuilder.setSmallIcon(DrawableResources.notification_telematics);
                mBuilder.setColor(context.getResources().getColor(ColorResources.notification_color));
                // BigTextStyle repeats the reminder text so the expanded notification shows all of
                // it rather than one truncated line.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(context.getString(StringResources.badge_monthly_reminder));
                mBuilder.setStyle(style);
                mBuilder.setContentIntent(resultPendingIntent);

                Notification notification = mBuilder.build();

                // Gets an instance of the NotificationManager service
                NotificationManagerCompat m_2 = NotificationManagerCompat.from(context);
                // The id is fixed at 0, so a new reminder replaces one still on screen instead of
                // adding another.
                m_2.notify(0, notification);

                ReminderScheduler scheduler = new ReminderScheduler();
                scheduler.schedule(context);
            }
        }
    }
}
