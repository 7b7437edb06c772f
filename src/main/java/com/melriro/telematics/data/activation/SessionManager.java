/*
 * Holds the signed-in user's session state. A lazily created single instance caches the user
 * profile, the in-memory current user id and a profile holder. Static helpers read and write the
 * persisted user id and primary-device flag in the default shared preferences. The profile is read
 * from preferences as JSON on first request and written back as JSON by saveUserProfile, while
 * clearUserProfile drops both copies. applyPrimaryDevice turns the primary flag into starting or
 * stopping trip detection.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.device.profile.ProfileHolder;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.tripdetection.TripManager;

import java.lang.reflect.Type;

import shared.tools.log.AppLogger;

public class SessionManager {
    private static final String logTag = "c";

    private static SessionManager instance;

    /**
     * In-memory copy of the stored profile. Null means it has not been loaded yet, was cleared, or
     * failed to parse, and getUserProfile then reads preferences again.
     */
    private UserProfile userProfile;

    /**
     * Held only in memory and separate from the user id that getUserId reads from preferences;
     * nothing in this class keeps the two in step.
     */
    private String currentUserId;

    private final ProfileHolder profileHolder = new ProfileHolder();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * A null context counts as primary, and a device with no stored flag also defaults to primary.
     */
    public static boolean isPrimaryDevice(Context context) {
        return null == context || PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("param is primary device", true);
    }
    /**
     * Returns null when the context is null or when no id has been stored.
     */
    public static String getUserId(Context context) {
        return null == context ? null : PreferenceManager.getDefaultSharedPreferences(context)
                .getString("userId", null);
    }

    /**
     * Set primary device
     */
    public static void setPrimaryDevice(Context context, boolean isPrimaryDevice) {

        Log.d(logTag, "setting primary to " + Boolean.toString(isPrimaryDevice));
        if (null != context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("param is primary device", isPrimaryDevice)
                    .apply();
        }
    }

    /**
     * Set user id and persist it to shared preferences.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null or empty id removes the key instead of storing an empty string, so getUserId then
        // returns null.
        if (null != userId && 0 != userId.length()) {
            prefs.putString("userId", userId);
        } else {
            prefs.remove("userId");
        }
        prefs.apply();
    }

    /**
     * Starts or Stops trip recognition depending on the state of primary for the device.
     */
    public static void applyPrimaryDevice(Context context, boolean primaryDevice) {
        // Only switches trip detection and does not persist the flag; setPrimaryDevice does that.
        if (primaryDevice) {
            AppLogger.info("Device set to primary, starting trip detection is Allowed");
            TripManager.getInstance(context).startTripDetection(context);
        } else {
            AppLogger.info("Device set to NOT primary, stopping trip detection");
            TripManager.getInstance(context).stopTripDetection(context);
        }
    }

    public ProfileHolder getProfileHolder() {
        return profileHolder;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Returns current applications {@link UserProfile}. If the {@link UserProfile}
     * has not been loaded from storage this will load it.
     *
     * @param context - The context.
     * @return the UserProfile or null if the UserProfile has not been loaded.
     */
    public UserProfile getUserProfile(Context context) {
        // Only the first call after startup or after a clear touches preferences; later calls
        // return the cached object.
        if (null == userProfile) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Type type = new TypeToken<UserProfile>() {
            }.getType();
            try {
                // With no stored JSON the string is null and Gson yields null, so the method
                // returns null until a profile is saved. A caught parse error leaves the cache
                // null, so the next call tries again.
                userProfile = new GsonBuilder().create().fromJson(prefs.getString("user profile key", null), type);
            } catch (IllegalStateException | NumberFormatException e) {
                e.printStackTrace();
                Log.e(logTag, "Error: Retrieving User Profile ended with an exception");
            }
        }
        return userProfile;
    }

    /**
     * @return boolean indicating if this device is configured for OBD data collection.
     */
    public boolean isObdDataCollection(Context context) {
        UserProfile userProfile = getUserProfile(context);
        // Returns false whenever no profile is available, not only when the collection type
        // differs.
        return userProfile != null && UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD.equals(userProfile.getDataCollectionType());
    }

    /**
     * Clear only the stored user profile.
     */
    public void clearUserProfile(Context context) {
        // With a null context nothing is cleared, not even the in-memory copy, so getUserProfile
        // keeps returning the old profile.
        if (null != context) {
            userProfile = null;
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
            preferences.remove("user profile key");
            preferences.apply();
        } else {
            Log.e(logTag, "Error: Failed to remove profile");
        }
    }

    /**
     * Clear only the current userId value.
     */
    public void clearCurrentUserId() {
        currentUserId = null;
    }

    /**
     * Set the current userId.
     */
    public void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    /**
     * Keep updated Application UserProfile instance.
     *
     * @param context     - the context if available.  May be null.
     * @param userProfile - current updated UserProfile.
     */
    public void saveUserProfile(Context context, UserProfile userProfile) {
        // A null or invalid profile never replaces the cached one. Instead the caller's stack
        // trace is logged so the code that passed it can be found.
        if (userProfile != null && userProfile.isValid()) {
            this.userProfile = userProfile;
            // Without a context only the in-memory copy changes, so the new profile is gone once
            // the process ends unless it is saved again with a context.
            if (null != context) {
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                Type type = new TypeToken<UserProfile>() {
                }.getType();
                prefs.putString("user profile key", new GsonBuilder().create().toJson(this.userProfile, type)).apply();
            }
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for( StackTraceElement stackElement : stackTraceElements ){
                stringBuilder.append(stackElement);
                stringBuilder.append("\n");
            }
            AppLogger.error("Trying to save invalid user profile");
            AppLogger.error(stringBuilder.toString());
        }
    }
}
