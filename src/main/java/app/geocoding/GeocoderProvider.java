/*
 * Asynchronous forward and reverse geocoding contract; results, or null on failure, arrive through
 * Listener.
 */
package app.geocoding;

import android.content.Context;

public interface GeocoderProvider
{
	void geocode(Context context, String address, Listener listener);

	void reverseGeocode(Context context, LatLng2 location, Listener listener);

	interface Listener
	{
		void onResult(CompositeAddress address);
	}
}
