package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.melriro.telematics.pushnotification.TelematicsInstanceIDListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** The push service's part (a server not here): a message handed to the app's messaging service. */
public final class Push {
    private Push() {
    }

    /**
     * Delivers a message with the given text key (its title key is the text key + "_TITLE") and
     * data ("tripId", "3001", ...), as the push service's client hands it on; returns the
     * notification this delivery posted, or null.
     */
    public static Notification deliver(String textKey, String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("body_loc_key", textKey).putExtra("title_loc_key", textKey + "_TITLE");
        for (int i = 0; i + 1 < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class));
        List<Notification> before = notifications.getAllNotifications();
        Robolectric.buildService(TelematicsInstanceIDListenerService.class, message).create().get().handleIntent(message);
        for (Notification shown : notifications.getAllNotifications()) {
            if (before.stream().noneMatch(earlier -> earlier == shown)) return shown;
        }
        return null;
    }
}
