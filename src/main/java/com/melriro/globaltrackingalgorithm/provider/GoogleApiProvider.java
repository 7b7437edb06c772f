/*
 * Base for providers driven by a Google API connection to the location API, with itself as both
 * the connection and the failure callback.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.melriro.globaltrackingalgorithm.GoogleApiConnector;

public abstract class GoogleApiProvider extends DataProviderBase implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    protected final Context context;
    protected final GoogleApiConnector client;

    public GoogleApiProvider(Context context) {
        this.context = context;
        this.client = new GoogleApiConnector(context, LocationServices.API, this, this);
    }

    @Override
    public void start() {
        client.connect();
    }
    /**
     * Calls connect just as start does; subclasses such as LocationProvider choose what
     * onConnected does from their own state.
     */
    @Override
    public void stop() {
        client.connect();
    }
}
