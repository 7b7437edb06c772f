/*
 * Subscribes a caller's broadcast receiver to Play Services activity-transition updates and
 * unsubscribes it again. register registers the receiver for a private action, builds the
 * transition request and asks the ActivityRecognition client to broadcast to a PendingIntent with
 * that action. unregister removes both the receiver and the update request. The client field ties
 * the two together, since removal only happens after a register has stored a client.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import shared.tools.log.AppLogger;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionRegistrar {
    private final Context context;
    private ActivityRecognitionClient client;

    public ActivityTransitionRegistrar(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Requests eight transitions: enter and exit for IN_VEHICLE, ON_BICYCLE and WALKING, but only
     * enter for STILL and RUNNING.
     */
    private ActivityTransitionRequest buildTransitionRequest() {
        List transitions = new ArrayList<>();

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());


        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);
        return request;
    }

    private void startTransitionUpdates(BroadcastReceiver receiver, Context context) {
        // The receiver is registered before the request is sent, so broadcasts arriving right
        // after the request already have a receiver.
        Receivers.registerNotExported(context, receiver, createIntentFilter());
        // Stored for stopTransitionUpdates; the request below uses a freshly obtained client
        // rather than this field.
        client = ActivityRecognition.getClient(context);
        ActivityTransitionRequest request = buildTransitionRequest();
        Task<Void> task = ActivityRecognition.getClient(context).requestActivityTransitionUpdates(request,createPendingIntent(context));
        // The task's outcome is only logged; a failure leaves the receiver registered and the
        // client field set.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                AppLogger.info("Transition added");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                AppLogger.error("Failed to add transition");
                if(e != null)
                    e.printStackTrace();
            }
        });

    }

    private void stopTransitionUpdates(BroadcastReceiver receiver, Context context) {
        // A null receiver skips unregistering; unregisterReceiver throws when the receiver is not
        // registered, so unregister expects a matching earlier register.
        if(receiver != null)
            context.unregisterReceiver(receiver);
        // client is only set by startTransitionUpdates, so removal is skipped when register never
        // ran.
        if(client != null)
            client.removeActivityTransitionUpdates(createPendingIntent(context));
    }

    /**
     * Uses an action distinct from ActivityRecognitionProvider's, so each provider's receiver gets
     * only its own broadcasts. Request code 0, the action and the package make the removal intent
     * match the one used for the request.
     */
    protected PendingIntent createPendingIntent(Context context){
        return PendingIntent.getBroadcast(context, 0, new Intent("c.i.gta.RawActivityProvider").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Must carry the same action as createPendingIntent.
     */
    protected IntentFilter createIntentFilter(){
        return new IntentFilter("c.i.gta.RawActivityProvider");
    }

    public void register(BroadcastReceiver receiver) {
        startTransitionUpdates(receiver,context);
    }

    public void unregister(BroadcastReceiver receiver) {
        stopTransitionUpdates(receiver,context);
    }

}
