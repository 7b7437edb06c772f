package com.google.android.gms.awareness.fence;

import java.util.Arrays;

/**
 * Stand-in for the activity fences of play-services-awareness (not served here). The activity
 * codes are those of com.google.android.gms.location.DetectedActivity.
 */
public final class DetectedActivityFence {

	public static final int IN_VEHICLE = 0;

	private DetectedActivityFence() {
	}

	/** True for a short time after the user starts one of the given activities. */
	public static AwarenessFence starting(int... activityTypes) {
		return new AwarenessFence("starting" + Arrays.toString(activityTypes));
	}
}
