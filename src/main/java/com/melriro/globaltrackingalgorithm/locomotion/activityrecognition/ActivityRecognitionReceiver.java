/*
 * Logs the most probable activity and its confidence from each activity recognition broadcast;
 * intents without a recognition result are ignored and nothing else is done with the data.
 */
package com.melriro.globaltrackingalgorithm.locomotion.activityrecognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // extractResult is only called once hasResult confirms the intent carries a result.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity lastActivity = result.getMostProbableActivity();
            int confidence = lastActivity.getConfidence();
            Log.i("ActivityRecognition", "Activity " + activityName(lastActivity.getType()) + " confidence " + confidence);
        }
    }

    private String activityName(int detectedActivityType) {
        String activityName;
        // WALKING, RUNNING and any unlisted type fall to "unknown" in this mapping.
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                activityName = "in_vehicle";
                break;
            case DetectedActivity.ON_BICYCLE:
                activityName = "on_bicycle";
                break;
            case DetectedActivity.ON_FOOT:
                activityName = "on_foot";
                break;
            case DetectedActivity.STILL:
                activityName = "still";
                break;
            case DetectedActivity.TILTING:
                activityName = "tilting";
                break;
            default:
                activityName = "unknown";
        }
        return activityName;
    }
}
