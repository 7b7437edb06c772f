package com.melriro.telematics.tripdetection;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.globaltrackingalgorithm.NotificationProvider;
import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.utils.Notifications;
import com.melriro.telematics.utils.TripNotificationIntent;
import com.melriro.telematics.utils.TripEvent;

/**
 * The notifications of trip detection: the foreground notification while a trip is checked and
 * recorded, the GPS failure notification, the trip-completed notification, and the in-app
 * broadcasts of trip events. All use the channel "c.i.t.channelID".
 */
public final class TripNotifications {
    static final String CHANNEL_ID = "c.i.t.channelID";
    /**
     * Local broadcast action of broadcastEvent and broadcastTripEvent. The intent is a
     * TripNotificationIntent, so receivers read the type and the trip extras from it.
     */
    public static final String ACTION_TRIP_EVENT = "com.melriro.telematics.action.TRIP_EVENT";
    static final int TRIP_COMPLETED_ID = 87654322;

    private TripNotifications() {
    }

    /**
     * The service notification is shown while a possible trip is checked; the regular one replaces
     * it once the trip is confirmed. Both are built when asked for.
     */
    public static NotificationProvider getTrackingNotification(Context context) {
        final Context appContext = context.getApplicationContext();
        return new NotificationProvider() {
            @Override
            public Notification getNotification() {
                return buildTracking(appContext, "Recording your trip");
            }

            @Override
            public Notification getServiceNotification() {
                return buildTracking(appContext, "Checking for a trip");
            }
        };
    }

    public static void showTripError(Context context) {
        Intent intent = new Intent(context, TelematicsActivity.class);
        notify(context, TripManager.notificationId, builder(context, intent, TripManager.notificationId)
                .setContentText(context.getString(StringResources.gps_trip_failure))
                .setAutoCancel(true)
                .build());
    }

    public static void clearTripError(Context context) {
        Notifications.cancel(context, TripManager.notificationId);
    }

    /**
     * Tapping it opens the trip recording screen for this trip.
     */
    public static void showTripCompleted(Context context, Trip trip) {
        Intent intent = new TripNotificationIntent(context, TripEvent.Kind.RECORDING_COMPLETED, trip);
        notify(context, TRIP_COMPLETED_ID, builder(context, intent, TRIP_COMPLETED_ID)
                .setContentText("Trip recorded")
                .setAutoCancel(true)
                .build());
    }

    public static void broadcastTripEvent(Context context, TripEvent.Kind type, Trip trip) {
        send(context, new TripNotificationIntent(context, type, trip));
    }

    public static void broadcastEvent(Context context, TripEvent.Kind type) {
        send(context, new TripNotificationIntent(context, type));
    }

    private static void send(Context context, Intent intent) {
        intent.setAction(ACTION_TRIP_EVENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static Notification buildTracking(Context context, String text) {
        Intent intent = new TripNotificationIntent(context, TripEvent.Kind.RECORDING_STARTED);
        return builder(context, intent, 1337)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    private static NotificationCompat.Builder builder(Context context, Intent intent, int requestCode) {
        Notifications.ensureChannel(context, CHANNEL_ID);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableResources.notification_telematics)
                .setContentTitle(context.getString(StringResources.app_name))
                .setContentIntent(contentIntent);
    }

    private static void notify(Context context, int id, Notification notification) {
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
