/*
 * Process-wide singleton over Google Play fused location services that serves three kinds of
 * request. These are one-shot last-known reads, one-shot fresh fixes, and continuous updates
 * shared by all registered listeners. Each fix the callbacks receive updates lastLocation. Later
 * requests use it to answer at once, and skip provider queries when it is at most three seconds
 * old. The class also wraps a CachedGeocoder, checks permissions through PermissionManager and
 * opens system settings screens.
 */
package app.geocoding;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.permission.PermissionManager;
import app.text.log.Logger;
import com.melriro.telematics.screens.Permission;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper
{
	private static final String TAG = "l";
	/**
	 * Request codes are the class hash plus 0, 1 or 2, masked to the low 16 bits, so each lies
	 * between 0 and 65535.
	 */
	private static final int REQUEST_RESOLVE = LocationHelper.class.hashCode() & 0xFFFF;
	private static final int REQUEST_AIRPLANE_SETTINGS = (LocationHelper.class.hashCode() + 1) & 0xFFFF;
	private static final int REQUEST_BATTERY_SAVER_SETTINGS = (LocationHelper.class.hashCode() + 2) & 0xFFFF;
	private final List<LocationListener2> listeners = new ArrayList<>();
	private final CachedGeocoder geocoder = new CachedGeocoder();
	/**
	 * Shared callback for continuous updates. It copies the listener list under the lock and
	 * notifies from the copy, so listeners can add or remove themselves during a callback while
	 * the lock is not held. Each location in a batch updates lastLocation and goes to every
	 * listener in order.
	 */
	private final LocationCallback locationCallback = new LocationCallback()
	{
		@Override
		public void onLocationResult(LocationResult result) {
			super.onLocationResult(result);
			List<LocationListener2> snapshot;
			synchronized (listeners) {
				snapshot = new ArrayList<>(listeners);
			}
			for (Location location : result.getLocations()) {
				lastLocation = location;
				for (LocationListener2 l : snapshot)
					l.onLocationChanged(location);
			}
		}
	};
	private static LocationHelper instance;
	/**
	 * Request used for continuous updates: high accuracy, expiring after 24 × 60 × 60 × 1000 =
	 * 86,400,000 ms (one day), a 1 s interval and a 100 ms fastest interval, with batching of up
	 * to 10 s before delivery.
	 */
	private final LocationRequest locationRequest = LocationRequest.create()
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
			.setExpirationDuration(24 * 60 * 60 * 1000)
			.setFastestInterval(100)
			.setInterval(1000)
			.setMaxWaitTime(10000);
	private FusedLocationProviderClient client;
	private Location lastLocation;


	private LocationHelper() {}


	public static void geocodeAddress(Context context, String address, GeocoderProvider.Listener listener) {
		getInstance().geocoder.geocode(context, address, listener);
	}


	public static void reverseGeocodeAt(Context context, LatLng2 latLng, GeocoderProvider.Listener listener) {
		getInstance().geocoder.reverseGeocode(context, latLng, listener);
	}


	public static LocationHelper getInstance() {
		if (instance == null)
			instance = new LocationHelper();
		return instance;
	}


	/**
	 * Before Android 10 there is no separate background permission, so the ordinary location
	 * permission stands in for it.
	 */
	public static boolean hasBackgroundLocationPermission(Context context) {
		return PermissionManager.getInstance().hasPermission(context,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Permission.BACKGROUND_LOCATION : Permission.LOCATION);
	}


	public static boolean hasFullLocationAccess(Context context) {
		return hasBackgroundLocationPermission(context) && PermissionManager.getInstance().hasPermission(context, Permission.LOCATION);
	}


	public static boolean hasLocationPermission(Context context) {
		return hasFullLocationAccess(context) || hasBackgroundLocationPermission(context) || PermissionManager.getInstance()
				.hasPermission(context, Permission.ROUGH_LOCATION);
	}


	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports true when no LocationManager is available, so only a GPS provider that is
		// explicitly disabled gives false.
		return locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}


	public static void openAirplaneModeSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchSettingsIntent(context, intent, REQUEST_AIRPLANE_SETTINGS);
		} catch (ActivityNotFoundException e) {
			launchSettingsIntent(context, new Intent(Settings.ACTION_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), REQUEST_AIRPLANE_SETTINGS);
		}
	}


	public static void openBatterySaverSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchSettingsIntent(context, intent, REQUEST_BATTERY_SAVER_SETTINGS);
		} catch (ActivityNotFoundException e) {
			launchSettingsIntent(context, new Intent(Settings.ACTION_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), REQUEST_BATTERY_SAVER_SETTINGS);
		}
	}


	/**
	 * Checks the device settings against the FINE request. When the check fails with
	 * RESOLUTION_REQUIRED, the platform dialog is started, and its outcome reaches the activity's
	 * onActivityResult with REQUEST_RESOLVE. Success and other status codes cause no action.
	 */
	public static void checkLocationSettings(final Activity activity) {
		LocationRequest request = getInstance().getLocationRequest(LocationAccuracy.FINE);
		if (request != null) {
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
			Task<LocationSettingsResponse> locationSettingsResponseTask = LocationServices.getSettingsClient(activity)
					.checkLocationSettings(builder.build());
			locationSettingsResponseTask.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
			{
				@Override
				public void onComplete(Task<LocationSettingsResponse> task) {
					try {
						LocationSettingsResponse response = task.getResult(ApiException.class);
					} catch (ApiException e) {
						switch (e.getStatusCode()) {
							case CommonStatusCodes.RESOLUTION_REQUIRED:
								try {
									ResolvableApiException resolvableApiException = (ResolvableApiException) e;
									resolvableApiException.startResolutionForResult(activity, REQUEST_RESOLVE);
								} catch (Exception exception) {
									Logger.logError(exception, TAG, "Check location settings status");
								}
						}
					}
				}
			});
		}
	}


	/**
	 * Activities receive the request code through startActivityForResult; other contexts use
	 * startActivity, which is why callers set FLAG_ACTIVITY_NEW_TASK.
	 */
	private static void launchSettingsIntent(Context context, Intent intent, int requestId) {
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(intent, requestId);
		else
			context.startActivity(intent);
	}


	/**
	 * Stops the shared updates only when the last listener leaves; clearing client lets the next
	 * startLocationUpdates request updates again.
	 */
	public void removeListener(LocationListener2 listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			if (client != null && locationCallback != null && listeners.size() == 0) {
				client.removeLocationUpdates(locationCallback);
				client = null;
			}
		}
	}


	/**
	 * FINE and UPDATE get a one-day high-accuracy request and ROUGH a one-minute balanced-power
	 * one, both at 1 s intervals; NONE and OPTIONAL return null.
	 */
	public LocationRequest getLocationRequest(final LocationAccuracy locationAccuracy) {
		switch (locationAccuracy) {
			case FINE:
			case UPDATE:
				return LocationRequest.create()
						.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
						.setExpirationDuration(24 * 60 * 60 * 1000)
						.setFastestInterval(100)
						.setInterval(1000)
						.setMaxWaitTime(1000);
			case ROUGH:
				return LocationRequest.create()
						.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
						.setExpirationDuration(1 * 60 * 1000)
						.setFastestInterval(100)
						.setInterval(1000)
						.setMaxWaitTime(1000);
		}
		return null;
	}


	/**
	 * Can fire up to three callbacks. With full access and lastLocation 10 s old,
	 * getLastKnownLocation delivers it at once and queries the provider's last location, and then
	 * a fresh fix is requested here. With lastLocation at most 3 s old, only the cached value is
	 * delivered.
	 */
	public void requestCurrentLocation(Context context, final LocationListener2 listener) {
		getLastKnownLocation(context, listener);

		if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > 3 * 1000) {
			if (hasFullLocationAccess(context)) {
				LocationRequest request = LocationRequest.create()
						.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
						.setExpirationDuration(1 * 60 * 1000)
						.setInterval(1000);
				final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
				// One-shot: the callback unregisters itself after the first result, or when
				// location becomes unavailable, in which case the listener gets no further call;
				// callbacks run on the main looper.
				client.requestLocationUpdates(request, new LocationCallback()
				{
					@Override
					public void onLocationAvailability(LocationAvailability availability) {
						super.onLocationAvailability(availability);
						if (!availability.isLocationAvailable())
							client.removeLocationUpdates(this);
					}

					@Override
					public void onLocationResult(LocationResult result) {
						super.onLocationResult(result);
						client.removeLocationUpdates(this);
						lastLocation = result.getLastLocation();
						listener.onLocationChanged(lastLocation);
					}
				}, context.getApplicationContext().getMainLooper());
			} else
				listener.onLocationChanged(null);
		}
	}


	/**
	 * NONE does nothing, and OPTIONAL without any location permission also leaves the listener
	 * uncalled.
	 */
	public void requestLocation(Context context, LocationAccuracy locationAccuracy, LocationListener2 listener) {
		switch (locationAccuracy) {
			case UPDATE:
				startDefaultUpdates(context, listener);
				break;
			case FINE:
				requestCurrentLocation(context, listener);
				break;
			case ROUGH:
				getLastKnownLocation(context, listener);
				break;
			case OPTIONAL:
				if (hasFullLocationAccess(context))
					requestCurrentLocation(context, listener);
				else if (hasLocationPermission(context))
					getLastKnownLocation(context, listener);
				break;
		}
	}


	/**
	 * The listener is added even without full access, but updates start only when client is null
	 * and access is granted, so later listeners reuse the running request.
	 */
	public void startLocationUpdates(Context context, long updateInterval, long fastestUpdateInterval, LocationListener2 listener) {
		synchronized (listeners) {
			listeners.add(listener);
			if (hasFullLocationAccess(context))
				if (client == null)
					(client = LocationServices.getFusedLocationProviderClient(context))
							.requestLocationUpdates(locationRequest, locationCallback, context.getApplicationContext().getMainLooper());
		}
	}


	public void startDefaultUpdates(Context context, LocationListener2 listener) {
		startLocationUpdates(context, 1000, 0, listener);
	}


	/**
	 * A cached fix at most one minute old is delivered first; the provider is queried when there
	 * is no cached fix or it is older than 3 s. A fix 90 s old is not delivered and the provider
	 * is queried; one 2 s old is delivered and nothing else happens.
	 */
	public void getLastKnownLocation(Context context, final LocationListener2 listener) {
		if (lastLocation != null) {
			if (System.currentTimeMillis() - lastLocation.getTime() <= 1 * 60 * 1000)
				listener.onLocationChanged(lastLocation);
		}

		if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > 3 * 1000) {
			if (hasLocationPermission(context)) {
				// A failed task delivers null, and a successful one may also deliver null when the
				// provider has no last location; this result does not update lastLocation.
				LocationServices.getFusedLocationProviderClient(context)
						.getLastLocation()
						.addOnSuccessListener(new OnSuccessListener<Location>()
						{
							@Override
							public void onSuccess(Location location) {
								listener.onLocationChanged(location);
							}
						})
						.addOnFailureListener(new OnFailureListener()
						{
							@Override
							public void onFailure(Exception e) {
								listener.onLocationChanged(null);
							}
						});
			} else
				listener.onLocationChanged(null);
		}
	}


	public void setGeocoderProvider(GeocoderProvider provider) {geocoder.setDelegate(provider);}
}
