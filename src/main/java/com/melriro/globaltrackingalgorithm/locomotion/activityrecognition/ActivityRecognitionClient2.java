/*
 * Turns start and stop requests into one connect of a GoogleApiClient, remembering the requested
 * action in state. onConnected then requests activity updates every 3000 ms or removes them for
 * the stored PendingIntent, and disconnects. The connecting flag, checked and set under lock,
 * keeps a second connect from being issued while one is pending; a request made meanwhile only
 * overwrites state, so the pending connection carries out the latest action. Connection failures
 * show a Play services error notification and reach the listener as TripError(1).
 */
package com.melriro.globaltrackingalgorithm.locomotion.activityrecognition;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.melriro.globaltrackingalgorithm.GtaListener;
import com.melriro.globaltrackingalgorithm.TripError;

import shared.tools.log.AppLogger;

public class ActivityRecognitionClient2 implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public enum Action {START, STOP};

    /**
     * Guards only the connecting flag; state, context, apiClient and callbackIntent are written
     * outside it.
     */
    private final Object lock = new Object();
    private Context context;
    private GoogleApiClient apiClient;
    private PendingIntent callbackIntent;
    private Action state;
    private boolean connecting = false;
    private final GtaListener listener;

    public ActivityRecognitionClient2(GtaListener listener) {
        this.listener = listener;
    }

    private GoogleApiClient buildClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void startUpdates(Context context, PendingIntent callbackIntent) {

        this.context = context;
        // Each startUpdates builds a new client, replacing the one kept from earlier calls.
        apiClient = buildClient(context);
        this.callbackIntent = callbackIntent;

        connectToStart(3000);
    }

    public void connectToStart(int requestPeriod) {
        state = Action.START;
        boolean busy;
        synchronized (lock) {
            busy = connecting;
            if (!busy)
                connecting = true;
        }
        if (!busy)
            apiClient.connect();
    }

    public void stopUpdates(Context context, PendingIntent callbackIntent) {

        this.context = context;
        if (apiClient == null) {
            // Reuses the client from startUpdates when there is one, otherwise builds one so stop
            // can run without a prior start.
            apiClient = buildClient(context);
        }
        this.callbackIntent = callbackIntent;

        connectToStop();
    }

    public void connectToStop() {
        state = Action.STOP;
        boolean busy;
        synchronized (lock) {
            busy = connecting;
            if (!busy)
                connecting = true;
        }
        if (!busy)
            apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // connecting is cleared on both branches so later requests can connect again.
        if (!apiClient.isConnected()) {
            synchronized (lock) {
                connecting = false;
            }
            AppLogger.error("failed to set Activity recognition, onConnected callback received, but client not connected");
            if (listener != null)
                listener.onResult(new TripError(1));
            return;
        } else {
            synchronized (lock) {
                connecting = false;
            }
        }

        // state here is the action requested last, even if it changed while connecting.
        switch(state) {
            case START:
                AppLogger.debug("ActivityRecognition connected, requestActivityUpdates");
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, 3000, callbackIntent);
                // Updates are delivered to the PendingIntent, so the client is disconnected right
                // after the request.
                apiClient.disconnect();
                break;
            case STOP:
                AppLogger.debug("ActivityRecognition connected, removeActivityUpdates");
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, callbackIntent);
                apiClient.disconnect();
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the flag lets the next start or stop request attempt a new connection.
        connecting = false;
        GoogleApiAvailability.getInstance().showErrorNotification(context, connectionResult);
        if (listener != null)
            listener.onResult(new TripError(1));
    }
}
