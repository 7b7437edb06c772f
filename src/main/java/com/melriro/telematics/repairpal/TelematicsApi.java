package com.melriro.telematics.repairpal;

import android.net.Uri;

import com.melriro.telematics.data.Automobiles;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide RepairPal settings: the API endpoint and key that the app's backend hands out
 * (see {@link RepairPalProviderRequest}), and the vehicle mappings that the connected-cars call
 * returned, kept by VIN.
 */
public class TelematicsApi {
	private static TelematicsApi instance;

	private String endpoint;
	private String apiKey;
	private final Map<String, VehicleMapping> mappings = new HashMap<>();

	private TelematicsApi() {
	}

	public static synchronized TelematicsApi getInstance() {
		if (instance == null) {
			instance = new TelematicsApi();
		}
		return instance;
	}

	/**
	 * Takes "url" and "apiKey" from the provider reply; a missing value becomes null.
	 */
	public synchronized void configure(JSONObject provider) {
		endpoint = provider.isNull("url") ? null : provider.optString("url", null);
		apiKey = provider.isNull("apiKey") ? null : provider.optString("apiKey", null);
	}

	public synchronized boolean isConfigured() {
		return endpoint != null;
	}

	public synchronized String getApiKey() {
		return apiKey;
	}

	/**
	 * A new builder on the endpoint each call; callers set the path. Without an endpoint the
	 * builder is empty.
	 */
	public synchronized Uri.Builder getUriBuilder() {
		return endpoint != null ? Uri.parse(endpoint).buildUpon() : new Uri.Builder();
	}

	/**
	 * The mapping stored for the vehicle's VIN, or null.
	 */
	public synchronized VehicleMapping getVehicleMapping(Automobiles.Vehicle vehicle) {
		return vehicle != null && vehicle.getVin() != null ? mappings.get(vehicle.getVin()) : null;
	}

	public synchronized void putVehicleMapping(Automobiles.Vehicle vehicle, VehicleMapping mapping) {
		if (vehicle != null && vehicle.getVin() != null) {
			mappings.put(vehicle.getVin(), mapping);
		}
	}
}
