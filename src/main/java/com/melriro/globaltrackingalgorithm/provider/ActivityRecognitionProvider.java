/*
 * Turns activity-recognition broadcasts into text fixes for the provider listener. start and stop
 * pass the held context to startUpdates and stopUpdates. startUpdates registers a broadcast
 * receiver for a private action, then asks the ActivityRecognitionClient2 source to send to a
 * PendingIntent carrying that same action. Each broadcast is read either as an
 * ActivityRecognitionResult or, failing that, as a plain type and confidence pair. It is then
 * labelled through describeActivity and delivered with the current Clock time. The receiver field
 * links a start to the next stop.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.data.TextFix;
import com.melriro.globaltrackingalgorithm.locomotion.activityrecognition.ActivityRecognitionClient2;
import shared.tools.log.AppLogger;

import java.util.List;

public class ActivityRecognitionProvider extends DataProviderBase {
    private final Context context;
    protected final ActivityRecognitionClient2 source;
    private BroadcastReceiver receiver;

    public ActivityRecognitionProvider(Context context, ActivityRecognitionClient2 source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Maps a DetectedActivity type to a label. A null activity or any type not listed, such as
     * UNKNOWN, yields "unknown", and ON_FOOT and WALKING share the label "walking".
     */
    protected String describeActivity(@Nullable DetectedActivity activity) {
        String textActivity = "unknown";
        if(activity != null) {
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                    textActivity = ("automotive");
                    break;
                case DetectedActivity.ON_BICYCLE:
                    textActivity = ("cycling");
                    break;
                case DetectedActivity.RUNNING:
                    textActivity = ("running");
                    break;
                case DetectedActivity.TILTING:
                    textActivity = "Tiling";
                    break;
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                    textActivity = ("walking");
                    break;
                case DetectedActivity.STILL:
                    textActivity = ("stationary");
                    break;
            }
        }
        return textActivity;
    }
    /**
     * Request code 0, the same action and the package restriction make every call produce a
     * matching PendingIntent, so the one built in stopUpdates identifies the registration made in
     * startUpdates. FLAG_MUTABLE lets the sending service add its result extras.
     */
    protected PendingIntent createPendingIntent(Context context){
        return PendingIntent.getBroadcast(context, 0, new Intent("c.i.gta.ActivityProvider").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
    /**
     * Must carry the same action as createPendingIntent, or the receiver never sees the
     * broadcasts.
     */
    protected IntentFilter createIntentFilter(){
        return new IntentFilter("c.i.gta.ActivityProvider");
    }

    public void startUpdates(Context context, long timestamp) {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AppLogger.debug("ReceiverDetector receiver intent " + intent.getAction());
                StringBuilder sb = new StringBuilder();
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                if (result != null) {
                    // Get the list of the probable activities associated with the current state of the
                    // device. Each activity is associated with a confidence level, which is an int between
                    // 0 and 100.
                    List<DetectedActivity> activities = result.getProbableActivities();
                    if (activities != null && activities.size() > 0) {
                        for (DetectedActivity activity: activities) {
                            // Builds label:confidence pairs; e.g. WALKING 80 and STILL 15 give
                            // "walking:80,stationary:15,", whose trailing comma is cut off below.
                            sb.append(describeActivity(activity)).append(":").append(activity.getConfidence()).append(",");
                        }
                        if (ActivityRecognitionProvider.this.listener != null && sb.length()>2)
                        ActivityRecognitionProvider.this.listener.deliver(new TextFix(10849, sb.substring(0,sb.length()-1), Clock.getInstance().currentTimeMillis()));
                    }
                } else {
                    // Without an ActivityRecognitionResult the intent is read for separate extras,
                    // where -1 marks a missing value; both must be present for a single pair to be
                    // delivered.
                    int type = intent.getIntExtra("activity_type", -1);
                    int confidence = intent.getIntExtra("activity_confidence", -1);
                    if(type != -1 && confidence != -1) {
                        DetectedActivity activity = new DetectedActivity(type, confidence);
                        if(ActivityRecognitionProvider.this.listener != null) ActivityRecognitionProvider.this.listener.deliver(new TextFix(10849, describeActivity(activity)+":"+activity.getConfidence(), Clock.getInstance().currentTimeMillis()));
                    }
                }
            }
        };
        // Registering before requesting updates means broadcasts sent as soon as the source starts
        // already have a receiver.
        Receivers.registerNotExported(context, receiver, createIntentFilter());
        source.startUpdates(context, createPendingIntent(context));
    }
    public void stopUpdates(Context context, long timestamp){
        if(receiver != null) {
            // Nulling the field after unregistering keeps a second stop from unregistering the
            // same receiver again, which Android rejects with an exception.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if(source != null)
            source.stopUpdates(context,createPendingIntent(context));
    }

    @Override
    public void start() {
        startUpdates(context, Clock.getInstance().currentTimeMillis());
    }
    @Override
    public void stop() {
        stopUpdates(context, Clock.getInstance().currentTimeMillis());
    }
}
