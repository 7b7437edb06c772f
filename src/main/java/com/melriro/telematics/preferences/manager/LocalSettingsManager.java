/*
 * Reads and writes per-user settings in a SharedPreferences file named after the current user id
 * from SessionManager, which is the same file RemoteSettingsManager mirrors downloaded settings
 * into. String resource ids name the keys, so callers pass ids such as
 * R.string.key_settings_non_recording_phone_notification rather than raw strings.
 */
package com.melriro.telematics.preferences.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.R;

public class LocalSettingsManager {

    public static boolean isNonRecordingNotificationEnabled(Context context) {
        // A null context yields true, the same value a missing key gives below, so both cases
        // behave as enabled.
        if(context == null) {
            Log.e("LocalSettingsManager", "Context is null, defaulting to TRUE value for NonRecordingNotification");
            return true;
        }

        SharedPreferences preferences = context.getSharedPreferences(SessionManager.getUserId(context), Context.MODE_PRIVATE);
        return preferences.getBoolean(context.getString(R.string.key_settings_non_recording_phone_notification), true);
    }

    /**
     * Returns the negation of the stored flag, so a missing key (default true) means the card is
     * not disabled. Unlike the method above, there is no null check on context.
     */
    public static boolean isDriverLearningCardDisabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SessionManager.getUserId(context), Context.MODE_PRIVATE);
        return !preferences.getBoolean(context.getString(R.string.key_driver_learning_card_enable_pref), true);
    }

    public static void setNonRecordingPhoneNotification(Context context, Boolean isEnabled) {
        saveSetting(context, R.string.key_settings_non_recording_phone_notification, isEnabled);
    }

    /**
     * Picks the editor method from the runtime type of value. Boolean and Integer are stored
     * natively; anything else, including null, is stored as String.valueOf(value), so null becomes
     * the string "null". The key id is resolved through getString, so it must be a string
     * resource.
     */
    public static void saveSetting(Context context, int key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(SessionManager.getUserId(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(value instanceof Boolean) {
            editor.putBoolean(context.getString(key), (boolean)value);
        } else if(value instanceof Integer) {
            editor.putInt(context.getString(key), (int)value);
        } else {
            editor.putString(context.getString(key), String.valueOf(value));
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read right after this sees the new value.
        editor.apply();
    }
}
