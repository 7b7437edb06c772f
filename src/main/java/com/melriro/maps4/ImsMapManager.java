package com.melriro.maps4;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.text.TextUtils2;
import com.melriro.utility.android.Initializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of map providers
 */
public class ImsMapManager {

	public interface ImsMapProvider extends Initializable {

		BaseMap createMap();

		String getType();
	}

	private static ImsMapManager instance = null;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot create
	 * two. The instance is never reset.
	 */
	public synchronized static ImsMapManager getInstance() {
		if (instance == null) {
			instance = new ImsMapManager();
		}
		return instance;
	}

	/**
	 * Registration order matters: the first provider registered is the fallback for any type that
	 * does not match. The list is not synchronized.
	 */
	protected final List<ImsMapProvider> providers = new ArrayList<ImsMapProvider>();

	/**
	 * While null, no provider matches by type, so the default map comes from the first registered
	 * provider.
	 */
	protected String defaultType = null;

	private ImsMapManager() {
	}

	/**
	 * The match ignores case and the first match wins if two providers share a type. A null type
	 * never matches.
	 */
	private ImsMapProvider findProviderByType(String type) {
		if (type != null) {
			for (ImsMapProvider provider : providers) {
				if (TextUtils2.isSameTextIgnoreCase(type, provider.getType())) {
					return provider;
				}
			}
		}
		return null;
	}

	private BaseMap createMapForType(String type) {
		ImsMapProvider provider = findProviderOrFirst(type);

		return provider != null ? provider.createMap() : null;
	}

	private ImsMapProvider findProviderOrFirst(String type) {
		ImsMapProvider provider =  findProviderByType(type);
		if (provider != null)
			return provider;

		// An empty registry yields null, so every caller must handle a null map.
		return (providers.size() > 0) ? providers.get(0) : null;
	}

	/**
	 * Gets the default map
	 *
	 * @return the default map
	 */
	public BaseMap getDefaultMap() {
		return getMap(defaultType);
	}

	/**
	 * Gets the specified map
	 *
	 * @return the map for the type
	 */
	public BaseMap getMap(String type) {
		// Calls createMap on every call and caches nothing, so each call can return a new map.
		ImsMapProvider provider = findProviderOrFirst(type);

		return provider != null ? provider.createMap() : null;
	}

	/**
	 * Creates the default map
	 *
	 * @return the default map
	 */
	public BaseMap createDefaultMap() {
		return createMapForType(defaultType);
	}

	/**
	 * Initializes the default map
	 *
	 * @param activity the activity
	 * @param container the container
	 * @return the default map
	 */
	public BaseMap initDefaultMap(AppCompatActivity activity, ViewGroup container, int bottomPaddingResId, int topOffsetRes, Bundle mapState, MapEventListener listener) {
		// With no provider registered this returns null and nothing is initialized.
		BaseMap theMap = getDefaultMap();
		if (theMap != null)
			theMap.initWithResources(activity, container, bottomPaddingResId, topOffsetRes, mapState, listener);
		return theMap;
	}

	/**
	 * Register provider
	 * @param provider the provider
	 */
	public void registerProvider(ImsMapProvider provider) {
		providers.add(provider);
	}
}
