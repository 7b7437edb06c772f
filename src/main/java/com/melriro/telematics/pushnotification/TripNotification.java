/*
 * A notification for one trip whose tap opens the trip details screen. When enabled, it also adds
 * Driver and Passenger buttons that broadcast to TripTaggingActionReceiver. Each button carries
 * the trip id and the notification's icon id, title and message. buildNotification supplies the
 * trip intent and calls the overridden createBuilder, which adds the buttons to the base builder's
 * output.
 */
package com.melriro.telematics.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.melriro.telematics.BoolResources;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.trips.TripTaggingActionReceiver;

public class TripNotification extends BasePushNotification {

    private String tripId;
    private boolean taggingEnabled;

    public TripNotification(String tripId, boolean taggingEnabled, String title, String message, int priority) {
        super(title, message, priority);
        this.tripId = tripId;
        this.taggingEnabled = taggingEnabled;
        // As in RewardsNotification, the base first-line summary stays unless tagging is on, in
        // which case the whole message becomes the collapsed text.
        if (!taggingEnabled)
            summary = message.split("\\n")[0];
        else summary = message;
    }

    private Intent createTripIntent(Context context, String tripId) {
        // The intent carries the signed-in user's id from SessionManager along with the trip id.
        Intent contentIntent = TripDetailsActivity.createIntent(context, SessionManager.getUserId(context), null, tripId);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return contentIntent;
    }

    @Override
    protected NotificationCompat.Builder createBuilder(Context context, Intent contentIntent, String CHANNEL_ID) {
        // The base setup runs first, so the content intent, style, sound and category are already
        // set before actions are added.
        NotificationCompat.Builder builder = super.createBuilder(context, contentIntent, CHANNEL_ID);
        // The boolean resource is checked first. tripId must be non-null here or isEmpty throws,
        // and the listener only builds this class with a non-null trip id.
        if (context.getResources().getBoolean(BoolResources.showPassangerDriverOption) && taggingEnabled && !tripId.isEmpty()) {
            Intent driverIntent = new Intent(context, TripTaggingActionReceiver.class);
            driverIntent.setAction("tag_driver_action");
            driverIntent.putExtra("trip_id", tripId);
            // The icon id, title and message travel as extras so the receiver has what it needs to
            // show the notification again.
            driverIntent.putExtra("drawable_resorce_id", priority);
            driverIntent.putExtra("title_id", title);
            driverIntent.putExtra("content_text_id", message);
            // The two pending intents differ in action, and each trip's in request code, so a
            // later notification leaves the trip id of an earlier one's buttons as it is.
            PendingIntent pendingI = PendingIntent.getBroadcast(context, tripId.hashCode(), driverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Each action pairs an icon and a localized label with its broadcast.
            builder.addAction(DrawableResources.icon_driver,
                    context.getString(StringResources.driver),
                    pendingI);

            Intent passengerIntent = new Intent(context, TripTaggingActionReceiver.class);
            passengerIntent.setAction("tag_passenger_acction");
            passengerIntent.putExtra("trip_id", tripId);
            passengerIntent.putExtra("drawable_resorce_id", priority);
            passengerIntent.putExtra("title_id", title);
            passengerIntent.putExtra("content_text_id", message);
            // This uses the same request code as the driver button, but the different action keeps
            // the two PendingIntents separate, since PendingIntent matching ignores extras.
            PendingIntent pendingI2 = PendingIntent.getBroadcast(context, tripId.hashCode(), passengerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(DrawableResources.icon_passenger,
                    context.getString(StringResources.passenger),
                    pendingI2);

        }
        return builder;
    }

    @Override
    protected Notification buildNotification(Context context, String CHANNEL_ID) {
        // Dynamic dispatch sends this through the overridden createBuilder, so the tag buttons get
        // added.
        Notification notification = createBuilder(context, createTripIntent(context, tripId), CHANNEL_ID)
                .build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        return notification;
    }

}
