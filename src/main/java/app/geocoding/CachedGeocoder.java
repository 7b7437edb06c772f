/*
 * Passes forward geocoding straight to a delegate but caches reverse results by a rounded
 * coordinate string. The cache keeps ten entries, and concurrent requests for the same key share
 * one delegate lookup. pendingRequests also serves as the lock for both maps.
 */
package app.geocoding;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CachedGeocoder implements GeocoderProvider
{
	private GeocoderProvider delegate = new AndroidGeocoder();
	private final Map<String, List<Listener>> pendingRequests = new HashMap<>();
	private final LinkedHashMap<String, CompositeAddress> cache = new LinkedHashMap<>();


	@Override
	public void geocode(Context context, String address, Listener listener) {
		delegate.geocode(context, address, listener);
	}


	@Override
	public void reverseGeocode(Context context, final LatLng2 latLng, final Listener listener) {
		// toString rounds to five decimals, so (1.000001, 2.0) and (1.000004, 2.0) share the key
		// "(1.00000,2.00000)".
		final String key = latLng.toString();
		synchronized (pendingRequests) {
			List<Listener> listeners = pendingRequests.get(key);
			CompositeAddress cached = cache.get(key);
			if (listeners != null)
				listeners.add(listener);
			else if (cached != null)
				listener.onResult(cached);
			else {
				// The entry is registered before the delegate is called, so a delegate that
				// answers synchronously on this thread still finds its listeners; the lock is
				// reentrant.
				pendingRequests.put(key, new ArrayList<Listener>(Collections.singletonList(listener)));
				delegate.reverseGeocode(context, latLng, new Listener()
				{
					@Override
					public void onResult(CompositeAddress address) {
						synchronized (pendingRequests) {
							// drop the oldest entry once the cache holds 10
							if (cache.size() >= 10)
								cache.remove(cache.keySet().iterator().next());
							// A null result is stored too, but cache.get returns null for it, so
							// the next request for that key goes to the delegate again.
							cache.put(key, address);
							List<Listener> listeners = pendingRequests.remove(key);
							if (listeners != null) {
								for (Listener l : listeners)
									l.onResult(address);
							}
						}
					}
				});
			}
		}
	}


	public void setDelegate(GeocoderProvider delegate) {this.delegate = delegate;}
}
