/*
 * Reads and writes typed values in the app's default shared preferences, looking the preferences
 * up again on each call. The getters without a default fall back to null, 0, 0L or false for a
 * missing key. Each setter commits through apply, so the value is visible in memory at once and
 * reaches disk in the background.
 */
package com.melriro.utility.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/** Static reads and writes of the app's default shared preferences. */
public final class PreferenceUtils {

	private PreferenceUtils() {
	}

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		// Reading a key that was stored with another type throws ClassCastException instead of
		// giving the default.
		return preferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// Putting a null string removes the key, because the preferences editor treats null that
		// way.
		preferences(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return getLong(context, key, 0L);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return preferences(context).getLong(key, defaultValue);
	}

	public static void putLong(Context context, String key, long value) {
		preferences(context).edit().putLong(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return preferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return preferences(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	public static Set<String> getStringSet(Context context, String key) {
		return preferences(context).getStringSet(key, null);
	}

	public static void putStringSet(Context context, String key, Set<String> value) {
		// A set read back by getStringSet must not be changed in place; copy it, change the copy
		// and pass the copy here.
		preferences(context).edit().putStringSet(key, value).apply();
	}
}
