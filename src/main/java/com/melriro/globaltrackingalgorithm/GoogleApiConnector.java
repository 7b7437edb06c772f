/*
 * Wraps a GoogleApiClient for one API and relays its connection callbacks to the listeners given
 * at construction, retrying failed connections before reporting them. The client is built on the
 * application context and registers this object as its own callback target, so every connect
 * result passes through onConnected or onConnectionFailed here first. connectClient counts
 * attempts, onConnected resets the count, and onConnectionFailed either calls connect again or,
 * once the count passes 3, shows a system error notification and forwards the failure.
 */
package com.melriro.globaltrackingalgorithm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import shared.tools.log.AppLogger;

public class GoogleApiConnector implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	private final Context context;

	protected final GoogleApiClient client;
	protected final GoogleApiClient.OnConnectionFailedListener failureListener;
	protected final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
	/**
	 * Incremented only when a real connect is issued, reset on success; read by onConnectionFailed
	 * to decide between retrying and giving up.
	 */
	protected int attemptCount = 0;

	public GoogleApiConnector(Context context, Api<? extends Api.ApiOptions.NotRequiredOptions> api, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
							  GoogleApiClient.OnConnectionFailedListener failureListener)
	{
		this.context = context;
		// The connector registers itself rather than the caller's listeners, because the retry
		// logic must see failures before the caller does.
		client = new GoogleApiClient.Builder(context.getApplicationContext())
				.addApi(api)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		this.failureListener = failureListener;
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect()
	{
		connectClient(client);
	}

	protected void connectClient(GoogleApiClient client)
	{

		AppLogger.debug("GAPIC| Checking if already connected");

		if (client != null)
		{
			// If the client is already connected no new callback will arrive, so the caller's
			// onConnected is invoked directly with a null bundle and attemptCount is left
			// unchanged.
			if (client.isConnected())
			{
				AppLogger.debug("GAPIC| already connected, calling onConnected directly");
				// Simulate connection established
				if (connectionCallbacks != null)
				{
					connectionCallbacks.onConnected(null);
				}
			} else
			{
				attemptCount++;
				AppLogger.debug("GAPIC| not connected, connecting...");
				client.connect();
			}
		} else
		{
			AppLogger.error("GAPIC| No ApiClient found");
		}
	}

	public void disconnect()
	{
		if (client != null)
		{
			// Listeners are only added in the constructor, so after this a later connect() on the
			// same instance no longer reaches onConnected or onConnectionFailed here.
			client.unregisterConnectionFailedListener(this);
			client.unregisterConnectionCallbacks(this);
			client.disconnect();
		}
	}

	public GoogleApiClient getClient()
	{
		return client;
	}

	public void showConnectionError(Context context, ConnectionResult result)
	{
		GoogleApiAvailability.getInstance().showErrorNotification(context, result);
	}


	@Override
	public void onConnected(Bundle bundle)
	{
		AppLogger.debug("API connected");
		// Resetting lets a later disconnect and reconnect start with a full set of retries.
		attemptCount = 0;
		if (connectionCallbacks != null)
		{
			connectionCallbacks.onConnected(bundle);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		AppLogger.debug("API Failed to connect with " + attemptCount + " attempts");
		// Retry to connect
		if (attemptCount > 3)
		{
			if (failureListener != null)
			{
				showConnectionError(context, connectionResult);
				failureListener.onConnectionFailed(connectionResult);
			}
		} else
		{
			connect();
		}
	}

	@Override
	public void onConnectionSuspended(int i)
	{
		AppLogger.debug("API onConnectionSuspended");
	}
}
