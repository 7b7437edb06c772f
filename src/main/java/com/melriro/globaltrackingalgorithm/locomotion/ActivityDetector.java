/*
 * Contract for activity detectors: started and stopped with a Context, resettable, with an active
 * flag, a confidence value and a StateListener.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

interface ActivityDetector {
    void start(Context context, long time, Object... params);

    void stop(Context context);

    void reset();

    boolean isActive();

    int getActivityConfidence();

    void setListener(StateListener listener);
}
