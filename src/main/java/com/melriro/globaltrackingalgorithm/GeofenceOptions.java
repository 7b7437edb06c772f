package com.melriro.globaltrackingalgorithm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import shared.tools.log.AppLogger;

/**
 * Reaches the fused location provider through a connected GoogleApiClient: the last known fix and
 * location updates for a listener. A client that is null or not connected gets no location and no
 * updates.
 */
public class GeofenceOptions
{
	private static boolean isConnected(GoogleApiClient client)
	{
		return client != null && client.isConnected();
	}

	/**
	 * Null when the client is not connected or neither location permission is granted.
	 */
	public Location getLastLocation(Context context, GoogleApiClient client)
	{
		if (!isConnected(client))
		{
			return null;
		}
		if (PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return null;
		}
		return LocationServices.FusedLocationApi.getLastLocation(client);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener)
	{
		if (!isConnected(client))
		{
			AppLogger.warn("Location updates not requested, the google api client is not connected");
			return;
		}
		try
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
		} catch (SecurityException e)
		{
			AppLogger.error("Location updates not requested", e);
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
	{
		if (!isConnected(client))
		{
			return;
		}
		LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
	}
}
