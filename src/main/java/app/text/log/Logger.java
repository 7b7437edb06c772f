/*
 * Each method forwards to android.util.Log at the verbose, debug, info, warn or error level. The
 * one-argument info and log use DEFAULT_TAG, and the remaining overloads only reorder their
 * arguments into info or error.
 */
package app.text.log;

import android.util.Log;

/**
 * The app's static log facade: tag first, then the message, with an optional exception
 * before the tag or after the message.
 */
public final class Logger {

	private static final String DEFAULT_TAG = "Telematics";

	private Logger() {
	}

	public static void verbose(String tag, String message) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(message));
	}

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void info(String message) {
		info(DEFAULT_TAG, message);
	}

	/**
	 * The only info-level method that takes an exception.
	 */
	public static void i(String tag, String message, Throwable e) {
		Log.i(tag, String.valueOf(message), e);
	}

	public static void log(String tag, String message) {
		info(tag, message);
	}

	public static void log(String message) {
		info(DEFAULT_TAG, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void warn(String tag, String message, Throwable e) {
		Log.w(tag, String.valueOf(message), e);
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(String tag, String message, Throwable e) {
		Log.e(tag, String.valueOf(message), e);
	}

	/**
	 * Takes the exception first for callers written that way; the level stays error.
	 */
	public static void error(Throwable e, String tag, String message) {
		error(tag, message, e);
	}

	public static void logError(String tag, String message) {
		error(tag, message);
	}

	public static void logError(Throwable e, String tag, String message) {
		error(tag, message, e);
	}

	public static void logException(Throwable e, String tag, String message) {
		error(tag, message, e);
	}
}
