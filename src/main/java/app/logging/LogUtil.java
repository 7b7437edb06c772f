/*
 * Static helpers that write a message to the Android log at debug, error, info or verbose level,
 * tagged with the receiver's runtime simple class name. A null receiver throws
 * NullPointerException, and an anonymous class gives an empty tag.
 */
package app.logging;

import android.util.Log;

public final class LogUtil {

    public static final void logD(final Object receiver, String message) {
        final String simpleName = receiver.getClass().getSimpleName();
        Log.d(simpleName, message);
    }

    public static final void logE(final Object receiver, String message) {
        final String simpleName = receiver.getClass().getSimpleName();
        Log.e(simpleName, message);
    }

    public static final void logI(final Object receiver, String message) {
        final String simpleName = receiver.getClass().getSimpleName();
        Log.i(simpleName, message);
    }

    public static final void logV(final Object receiver, String message) {
        final String simpleName = receiver.getClass().getSimpleName();
        Log.v(simpleName, message);
    }
}
