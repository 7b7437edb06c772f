/*
 * Forwards activity-transition events to a provider listener as comma-separated text. The receiver
 * is created once with the object and handed to the inherited register and unregister on start and
 * stop, which set up and tear down transition updates for it. The listener is kept here rather
 * than in DataProviderBase.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.melriro.globaltrackingalgorithm.activity.ActivityType;
import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.data.TextFix;
import shared.tools.log.AppLogger;

import org.jetbrains.annotations.NotNull;

public final class ActivityTransitionDataProvider extends ActivityTransitionRegistrar implements DataProvider {
    private ProviderListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLogger.debug("ActivityTransitionDataProvider ReceiverDetector receiver intent " + intent.getAction());
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            if (result != null) {
                for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                    // Age of the event: current elapsed-realtime nanoseconds minus the event's,
                    // then divided twice by 1000, so 2,500,000,000 ns becomes 2500 ms.
                    long timestamp = SystemClock.elapsedRealtimeNanos()-event.getElapsedRealTimeNanos();
                    timestamp = timestamp / 1000 / 1000; // in ms
                    AppLogger.info("Activity transitioned to " + ActivityType.Companion.activityName(event.getActivityType())+" Transition type "+event.getTransitionType()+" timediff "+timestamp);

                    StringBuilder sb = new StringBuilder();
                    // Each event gets its own record, e.g. "10851,<activity name>,0,2500" for an
                    // enter transition 2500 ms old, since ENTER is 0 and EXIT is 1.
                    sb.append(10851).append(",").append(ActivityType.Companion.activityName(event.getActivityType())).
                       append(",").append(event.getTransitionType()).append(",").append(timestamp);

                    // Events are dropped when no listener is set.
                    if(listener != null)
                        listener.deliver(new TextFix(999,sb.toString(), Clock.getInstance().currentTimeMillis()));
                }
            }
        }
    };

    public final ProviderListener getListener() {
        return listener;
    }

    public ActivityTransitionDataProvider(@NotNull Context context) {
        super(context);
    }
    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(){
        register(receiver);
    }
    @Override
    public void stop(){
        unregister(receiver);
    }
}
