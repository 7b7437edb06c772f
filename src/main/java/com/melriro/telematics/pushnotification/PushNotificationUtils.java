/*
 * Turns a Firebase push message into a title, body, trip id, vehicle id and icon by resolving keys
 * the server sends into app resources. PushMessageParser reads each field from the data map and
 * from the notification block, then passes them to PushPayload.populate. populate resolves the
 * text key through getMessageResourceId, falls back to a lookup of a string resource by name, and
 * then parses the format arguments. Icons go through getNotificationIcon, which falls back to the
 * default telematics drawable.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.StringResources;
import app.text.TextUtils2;
import app.text.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class PushNotificationUtils {

    private static final String TAG = "d";
    /**
     * The one icon key mapped directly to a drawable without a lookup by name.
     */
    private static final String notification_icon = "notification_telematics";

    /**
     * The known key maps straight to the default drawable. Any other non-null key is looked up by
     * name among the app's drawables, and a null key or a name with no match (id 0) falls through
     * to the default.
     */
    private static int getNotificationIcon(Context context, String iconKey) {
        // A switch on a null String throws NullPointerException, hence the guard before it.
        if (iconKey != null) switch (iconKey) {
            case notification_icon:
                return DrawableResources.notification_telematics;
            default:
                int id = getResourceId(context, iconKey, "drawable");
                if (id != 0) return id;
                break;
        }
        Logger.debug(TAG, "Push notification icon not provided. Using default");
        return DrawableResources.notification_telematics;
    }

    /**
     * Looks up a resource by name and type in the app's own package. getIdentifier returns 0 when
     * nothing matches, and any exception also becomes 0, so callers treat 0 as not found.
     */
    private static int getResourceId(Context context, String key, String resType) {
        // This logs on every call, a null key included, before any check.
        Logger.debug(TAG, "Unexpected " + resType + " key " + key);
        if (key == null) return 0;
        try {
            return context.getResources().getIdentifier(key, resType, context.getPackageName());
        } catch (Exception e) {
            Logger.debug(TAG, "Cannot get " + resType + " resource for " + key);
            return 0;
        }
    }

    /**
     * Maps a known server key to a string resource. It returns 0 for null or unmatched keys so
     * callers can fall back to a name lookup. The key is trimmed before matching.
     */
    public static int getMessageResourceId(String bodyLockKey) {
        if (bodyLockKey != null) {
            // Matching is exact and case-sensitive after trimming, so " TRIP_SCORED " matches but
            // "trip_scored" does not; resolveText then tries such a key as a string resource name.
            switch (org.apache.commons.lang3.StringUtils.trim(bodyLockKey)) {
                case "VEHICLE_ADDED_TITLE":
                    return StringResources.VEHICLE_ADDED_TITLE;
                case "VEHICLE_ADDED":
                    return StringResources.VEHICLE_ADDED;
                case "VEHICLE_REMOVED_TITLE":
                    return StringResources.VEHICLE_REMOVED_TITLE;
                case "VEHICLE_REMOVED":
                    return StringResources.VEHICLE_REMOVED;
                case "NEW_DRIVER_ADDED_TITLE":
                    return StringResources.NEW_DRIVER_ADDED_TITLE;
                case "NEW_DRIVER_ADDED":
                    return StringResources.NEW_DRIVER_ADDED;
                case "guest_removed":
                    return StringResources.guest_removed;
                case "TRIP_END_IN_TRAINING":
                    return StringResources.TRIP_END_IN_TRAINING;
                case "TRIP_END_IN_DETECTION":
                    return StringResources.TRIP_END_IN_DETECTION;
                case "TRIP_END_IN_TRAINING_NO_SCORE":
                    return StringResources.TRIP_END_IN_TRAINING_NO_SCORE;
                case "TRIP_END_IN_DETECTION_NO_SCORE":
                    return StringResources.TRIP_END_IN_DETECTION_NO_SCORE;
                case "LATE_REPORTING_DEVICE_OBD":
                    return StringResources.LATE_REPORTING_DEVICE_OBD;
                case "LATE_REPORTING_DEVICE_OBD_TITLE":
                    return StringResources.LATE_REPORTING_DEVICE_OBD_TITLE;
                case "ODOMETER_SNAPSHOT_REQUIRED":
                    return StringResources.ODOMETER_SNAPSHOT_REQUIRED;
                case "LEADERBOARD_RANKING_TITLE":
                    return StringResources.LEADERBOARD_RANKING_TITLE;
                case "LEADERBOARD_RANKING_USER":
                    return StringResources.LEADERBOARD_RANKING_USER;
                case "LEADERBOARD_RANKING_VEHICLE":
                    return StringResources.LEADERBOARD_RANKING_VEHICLE;
                case "PROJECTED_DISCOUNT_TITLE":
                    return StringResources.PROJECTED_DISCOUNT_TITLE;
                case "PROJECTED_DISCOUNT_VEHICLE":
                    return StringResources.PROJECTED_DISCOUNT_VEHICLE;
                case "PROJECTED_DISCOUNT_USER":
                    return StringResources.PROJECTED_DISCOUNT_USER;
                case "ALERTS_ACCELERATION_EVENTS":
                    return StringResources.ALERTS_ACCELERATION_EVENTS;
                case "ALERTS_BRAKING_EVENTS":
                    return StringResources.ALERTS_BRAKING_EVENTS;
                case "ALERTS_SPEEDING_THRESHOLD":
                    return StringResources.ALERTS_SPEEDING_THRESHOLD;
                case "ALERTS_TITLE":
                    return StringResources.ALERTS_TITLE;
                case "ALERTS_MULTIPLE":
                    return StringResources.ALERTS_MULTIPLE;
                case "ALERTS_GEOFENCE":
                    return StringResources.ALERTS_GEOFENCE;
                case "ALERTS_LATE_NIGHT_DRIVING":
                    return StringResources.ALERTS_LATE_NIGHT_DRIVING;
                case "TRIP_SCORED_TITLE":
                    return StringResources.TRIP_SCORED_TITLE;
                case "TRIP_SCORED":
                    return StringResources.TRIP_SCORED;
                case "TRIP_SCORED_DRIVER":
                    return StringResources.TRIP_SCORED_DRIVER;
                case "TRIP_SCORED_PASSENGER":
                    return StringResources.TRIP_SCORED_PASSENGER;
                case "END_OF_TRIP_PASSENGER":
                    return StringResources.END_OF_TRIP_PASSENGER;
                case "END_OF_TRIP_TITLE":
                    return StringResources.END_OF_TRIP_TITLE;
                case "END_OF_TRIP_MILES":
                    return StringResources.END_OF_TRIP_MILES;
                case "END_OF_TRIP_MILES_DRIVER":
                    return StringResources.END_OF_TRIP_MILES_DRIVER;
                case "END_OF_TRIP_KM":
                    return StringResources.END_OF_TRIP_KM;
                case "END_OF_TRIP_KM_DRIVER":
                    return StringResources.END_OF_TRIP_KM_DRIVER;
                case "MONTHLY_BADGE_CHANGED":
                    return StringResources.MONTHLY_BADGE_CHANGED;
                case "NEW_INVITATION":
                    return StringResources.NEW_INVITATION;
                case "NEW_INVITATION_FROM":
                    return StringResources.NEW_INVITATION_FROM;
                case "ACCEPTED_INVITATION_FROM":
                    return StringResources.ACCEPTED_INVITATION_FROM;
                case "DECLINED_INVITATION_FROM":
                    return StringResources.DECLINED_INVITATION_FROM;
                case "NEW_PLB_INVITATION":
                    return StringResources.NEW_PLB_INVITATION;
                case "ACCEPTED_INVITATION":
                    return StringResources.ACCEPTED_INVITATION;
                case "DECLINED_INVITATION":
                    return StringResources.DECLINED_INVITATION;
                case "ACCEPTED_PLB_INVITATION":
                    return StringResources.ACCEPTED_PLB_INVITATION;
                case "DECLINED_PLB_INVITATION":
                    return StringResources.DECLINED_PLB_INVITATION;
                case "LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID":
                    return StringResources.LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID;
                case "LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID_TITLE":
                    return StringResources.LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID_TITLE;
                case "LATE_REPORTING_DEVICE_BLUETOOTH_OBD":
                    return StringResources.LATE_REPORTING_DEVICE_BLUETOOTH_OBD;
                case "LATE_REPORTING_DEVICE_BLUETOOTH_OBD_TITLE":
                    return StringResources.LATE_REPORTING_DEVICE_BLUETOOTH_OBD_TITLE;
                case "POINTS_EARNED_FROM_TRIP_TITLE":
                    return StringResources.POINTS_EARNED_FROM_TRIP_TITLE;
                case "POINTS_EARNED_FROM_TRIP":
                    return StringResources.POINTS_EARNED_FROM_TRIP;
                case "AGGREGATED_SCORES_POINTS_EARNED_TITLE":
                    return StringResources.AGGREGATED_SCORES_POINTS_EARNED_TITLE;
                case "AGGREGATED_SCORES_POINTS_EARNED":
                    return StringResources.AGGREGATED_SCORES_POINTS_EARNED;
            }

        }
        // Unmatched keys end here, which tells resolveText to try the lookup by name.
        return 0;

    }

    /**
     * All parsing happens in the constructor, and the listener service reads the fields directly
     * afterwards.
     */
    static class PushMessageParser {
        int iconResId;
        PushPayload title;
        PushPayload body;
        String tripId;
        String vehicleId;

        public PushMessageParser(Context context, RemoteMessage remoteMessage) {
            this.title = parseTitle(context, remoteMessage);
            this.body = parseBody(context, remoteMessage);
            this.tripId = remoteMessage.getData() != null ? remoteMessage.getData().get("tripId") : null;
            this.vehicleId = remoteMessage.getData() != null ? remoteMessage.getData().get("vehicleId") : null;
            // With no data map the default icon is used; a map without an "icon" entry passes
            // null, and getNotificationIcon also turns that into the default.
            this.iconResId = remoteMessage.getData() != null ? getNotificationIcon(context, remoteMessage.getData().get("icon"))
                    : DrawableResources.notification_telematics;
        }

        /**
         * The body key and its arguments are chosen independently in populate, so the key can come
         * from the data map while the arguments come from the notification block, or the other way
         * round.
         */
        private PushPayload parseBody(Context context, RemoteMessage remoteMessage) {
            PushPayload pushPayload = new PushPayload();
            pushPayload.populate(context,
                    remoteMessage.getData() != null ? remoteMessage.getData().get("body_loc_key") : null,
                    remoteMessage.getData() != null ? remoteMessage.getData().get("body_loc_args") : null,
                    remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBodyLocalizationKey() : null,
                    remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBodyLocalizationArgs() : null);
            return pushPayload;
        }

        private PushPayload parseTitle(Context context, RemoteMessage remoteMessage) {
            PushPayload pushPayload = new PushPayload();
            pushPayload.populate(context,
                    remoteMessage.getData() != null ? remoteMessage.getData().get("title_loc_key") : null,
                    remoteMessage.getData() != null ? remoteMessage.getData().get("title_loc_args") : null,
                    remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitleLocalizationKey() : null,
                    remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitleLocalizationArgs() : null);
            // The title falls back to the app name when no key resolves, so a shown message always
            // has a title. The body gets no such fallback, which lets the listener drop messages
            // without body text.
            if (pushPayload.text == null) {
                pushPayload.text = context.getString(StringResources.app_name);
            }
            return pushPayload;
        }
    }

    /**
     * text is the resolved string, or null when the key did not resolve. textResId is that
     * string's resource id, 0 when unresolved, and args holds the parsed format arguments.
     */
    static class PushPayload {
        String text;
        String[] args;
        int textResId;

        /**
         * The key passed to resolveText is chosen between the data-map key and the notification
         * key by TextUtils2.defaultIfBlank. The instance is returned so calls can be chained.
         */
        PushPayload populate(Context context, String key, String argsJson, String backup, String[] backupArg) {
            resolveText(context, TextUtils2.defaultIfBlank(key, backup));
            parseArgs(argsJson, backupArg);
            return this;
        }

        /**
         * A non-null JSON string always wins over the backup array, even if it fails to parse.
         */
        void parseArgs(String argsJson, String[] backup) {
            if (argsJson != null) try {
                JSONArray array = new JSONArray(argsJson);
                args = new String[array.length()];
                // Each element is coerced to a string, e.g. ["Main St", 3] gives {"Main St", "3"};
                // the array is allocated first, so a failure partway leaves the later slots null.
                for (int i = 0; i < array.length(); i++) args[i] = array.getString(i);
            } catch (JSONException e) {
                // On malformed JSON the error is logged, args keeps its earlier value (null for a
                // new payload), and the backup is not used.
                Logger.error(e, TAG, "Parse push notification arguments");
            }
            else args = backup;
        }

        void resolveText(Context context, String key) {
            textResId = getMessageResourceId(key);
            // The fixed table is tried first, then a string resource with the same name; e.g.
            // "app_name" is not in the table but is found by name.
            if (textResId == 0) textResId = getResourceId(context, key, "string");
            // text stays null when neither lookup finds the key, including when the key is null.
            if (textResId != 0) text = context.getString(textResId);
        }
    }


}
