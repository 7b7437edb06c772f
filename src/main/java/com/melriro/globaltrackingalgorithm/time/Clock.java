package com.melriro.globaltrackingalgorithm.time;

import android.os.SystemClock;

/**
 * The shared system clock behind Clock2: wall time from System.currentTimeMillis and boot time
 * from SystemClock.elapsedRealtime.
 */
public class Clock implements Clock2 {

	private static final Clock instance = new Clock();

	protected Clock() {
	}

	public static Clock getInstance() {
		return instance;
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public long elapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}
}
