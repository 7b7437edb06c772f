package com.google.android.gms.awareness.fence;

/**
 * Stand-in for the headphone fences of play-services-awareness (not served here).
 */
public final class HeadphoneFence {

	private HeadphoneFence() {
	}

	/** True for a short time after headphones are plugged in. */
	public static AwarenessFence pluggingIn() {
		return new AwarenessFence("headphonePluggingIn");
	}
}
