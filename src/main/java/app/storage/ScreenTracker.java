package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Records which screens the user opens: the last one is kept in the preferences, so it survives a
 * restart, and the most recent ones are kept in memory.
 */
public final class ScreenTracker implements StringSaver {
	private static final String TAG = "ScreenTracker";
	private static final String PREFS = "app.storage.screens";
	private static final String KEY_LAST = "last_screen";
	private static final int HISTORY_SIZE = 20;

	private static final ScreenTracker instance = new ScreenTracker();

	private final LinkedList<String> history = new LinkedList<>();

	private ScreenTracker() {
	}

	public static ScreenTracker get() {
		return instance;
	}

	public static ScreenTracker getInstance() {
		return instance;
	}

	public void trackScreen(Context context, String screenName) {
		if (screenName == null) {
			return;
		}
		Log.d(TAG, "Screen " + screenName);
		synchronized (history) {
			history.addLast(screenName);
			if (history.size() > HISTORY_SIZE) {
				history.removeFirst();
			}
		}
		if (context != null) {
			prefs(context).edit().putString(KEY_LAST, screenName).apply();
		}
	}

	@Override
	public void save(Context context, String name) {
		trackScreen(context, name);
	}

	/** @return The last screen tracked, in this or an earlier run, or null */
	public String getLastScreen(Context context) {
		return prefs(context).getString(KEY_LAST, null);
	}

	/** @return The screens tracked in this run, oldest first */
	public List<String> getHistory() {
		synchronized (history) {
			return new ArrayList<>(history);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
