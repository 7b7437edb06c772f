/*
 * Uses an Awareness fence to detect that vehicle activity starts or headphones are plugged in, and
 * reports it as motion with confidence 2. start creates a package-restricted broadcast
 * PendingIntent and a non-exported receiver for the same action, then enable sets enabledState to
 * 1 and connects; stop sets it to 0, connects, and unregisters the receiver. Whichever state holds
 * when onConnected runs decides whether "fence_key" is added or removed, so fence changes wait for
 * the connection. FenceReceiver reports only TRUE states of that key.
 */
package com.melriro.globaltrackingalgorithm.locomotion.monitor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.HeadphoneFence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.melriro.globaltrackingalgorithm.GoogleApiConnector;
import com.melriro.globaltrackingalgorithm.TripError;
import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;
import com.melriro.globaltrackingalgorithm.provider.Receivers;

import shared.tools.log.AppLogger;

public class AwarenessMonitor extends BaseMonitor implements MotionSensor, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private PendingIntent fenceIntent;
    private FenceReceiver fenceReceiver;

    public AwarenessMonitor(Context context) {
        // This object serves as both callbacks, so connection results land in onConnected and
        // onConnectionFailed.
        locationClient = new GoogleApiConnector(context, Awareness.API, this, this);
    }

    private void removeFence2() {
        // Removal is by key alone; the outcome is only logged.
        Awareness.FenceApi.updateFences(
                locationClient.getClient(),
                new FenceUpdateRequest.Builder()
                        .removeFence("fence_key")
                        .build()
        ).setResultCallback(new ResultCallbacks<Status>() {
            @Override
            public void onSuccess(Status status) {
                Log.i("Awareness", "Fence fence_key successfully removed.");
            }

            @Override
            public void onFailure(Status status) {
                Log.i("Awareness", "Fence fence_key could NOT be removed.");
            }
        });
    }

    private void addFence2() {
        AwarenessFence startingVehicleFence = DetectedActivityFence.starting(DetectedActivityFence.IN_VEHICLE);
        AwarenessFence startingVehicleFenceCopy = DetectedActivityFence.starting(DetectedActivityFence.IN_VEHICLE);

        AwarenessFence hpFence = HeadphoneFence.pluggingIn();

        AwarenessFence vehicleFence = AwarenessFence.or(startingVehicleFence, startingVehicleFenceCopy);
        // The combined fence is true when vehicle activity starts or headphones are plugged in.
        AwarenessFence activityFence = AwarenessFence.or(vehicleFence, hpFence);

        // Registering ties "fence_key" to fenceIntent, so its state changes are broadcast to
        // FenceReceiver; the result is only logged.
        Awareness.FenceApi.updateFences(
                locationClient.getClient(),
                new FenceUpdateRequest.Builder()
                        .addFence("fence_key", activityFence, fenceIntent)
                        .build())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i("Awareness", "Fence was successfully registered.");
                        } else {
                            Log.e("Awareness", "Fence could not be registered: " + status);
                        }
                    }
                });
    }

    @Override
    public void stop(Context context) {
        super.disable();
        // Skips unregistering when start had a null context or stop already ran.
        if (fenceReceiver != null) {
            context.unregisterReceiver(fenceReceiver);
            fenceReceiver = null;
        }
    }

    @Override
    public void setMonitor(MonitorListener monitor) {
        this.listener = monitor;
    }

    @Override
    public void start(Context context) {

        if (context != null) {
            // FLAG_MUTABLE lets Awareness add the fence state extras; setPackage limits delivery
            // to this app.
            fenceIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.melriro.globaltrackingalgorithm_FENCE_RECEIVER_ACTION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
            fenceReceiver = new FenceReceiver();
            // Filter action equals the PendingIntent action, so fence broadcasts reach this
            // receiver.
            Receivers.registerNotExported(context, fenceReceiver, new IntentFilter("com.melriro.globaltrackingalgorithm_FENCE_RECEIVER_ACTION"));
        }

        super.enable();
    }

    @Override
    public void onConnected(Bundle bundle) {
        synchronized (lock) {
            // Read under the same lock that enable and disable use to write the flag.
            if (enabledState == 1) {
                addFence2();
            } else {
                removeFence2();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures reach errorListener as TripError(1) when it is set.
        if (errorListener != null)
            errorListener.onResult(new TripError(1));
    }

    public class FenceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FenceState fenceState = FenceState.extract(intent);

            AppLogger.info("Awareness receiver " + fenceState.getFenceKey());

            // Broadcasts for other keys are logged and otherwise ignored.
            if (TextUtils.equals(fenceState.getFenceKey(), "fence_key")) {

                String value = "unknown value";
                // UNKNOWN and other states keep the "unknown value" label and report nothing.
                switch (fenceState.getCurrentState()) {
                    case FenceState.TRUE:
                        value = "true";
                        if (listener != null)
                            listener.onMotionDetected(AwarenessMonitor.this, 2);
                        break;
                    case FenceState.FALSE:
                        value = "false";
                        break;
                }

                AppLogger.info("Fence state: " + value);
            }
        }
    }
}
