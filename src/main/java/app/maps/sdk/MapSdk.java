package app.maps.sdk;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;

/**
 * Starts the map SDK once per process with the app's access token.
 */
public final class MapSdk {
	private static String accessToken;

	private MapSdk() {
	}

	/**
	 * @param context Any context; the SDK keeps the application context
	 * @param token Mapbox access token
	 */
	public static synchronized void initialize(Context context, String token) {
		Mapbox.getInstance(context.getApplicationContext(), token);
		accessToken = token;
	}

	/** @return The token given to initialize, or null before it ran */
	public static synchronized String getAccessToken() {
		return accessToken;
	}
}
