/*
 * Sends messages at each Android log level under one fixed tag. The plain-message methods pass
 * null messages through String.valueOf, so they log the text "null" instead of failing.
 */
package shared.tools.log;

import android.util.Log;

import java.util.Locale;

/** The app's static log facade for messages without a tag of their own. */
public final class AppLogger {

	private static final String TAG = "AppLogger";

	private AppLogger() {
	}

	public static void verbose(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	/** Formats the message with String.format first. */
	public static void debug(String format, Object... args) {
		// Locale.US keeps number formatting the same on every device. A bad format, or too few
		// arguments, throws from String.format before anything is logged.
		Log.d(TAG, String.format(Locale.US, format, args));
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void notice(String message) {
		// Logs at info level, like info.
		Log.i(TAG, String.valueOf(message));
	}

	public static void warn(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void error(String message, Throwable e) {
		Log.e(TAG, String.valueOf(message), e);
	}

	public static void error(Throwable e, String message) {
		Log.e(TAG, String.valueOf(message), e);
	}

	public static void exception(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
