/*
 * Maps a detected-activity code from Google Play Services to a short text label. The lookup sits
 * on a static companion object, so callers write ActivityType.Companion.activityName(code).
 */
package com.melriro.globaltrackingalgorithm.activity;

import com.google.android.gms.location.DetectedActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ActivityType {
	public static final Companion Companion = new Companion(null);

	public static final class Companion {
		private Companion() {
		}

		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		public final String activityName(final int activityType) {
			// Any code that no case below matches falls through the switch and returns this
			// default label.
			String activityName = "unknown";

			switch(activityType) {
				case DetectedActivity.TILTING: {
					activityName = "Tiling";
					break;
				}
				// ON_FOOT and WALKING share one label.
				case DetectedActivity.ON_FOOT:
				case DetectedActivity.WALKING: {
					activityName = "walking";
					break;
				}
				case DetectedActivity.RUNNING: {
					activityName = "running";
					break;
				}
				case DetectedActivity.STILL: {
					activityName = "stationary";
					break;
				}
				case DetectedActivity.IN_VEHICLE: {
					activityName = "automotive";
					break;
				}
				case DetectedActivity.ON_BICYCLE: {
					activityName = "cycling";
					break;
				}
			}

			return activityName;
		}
	}
}
