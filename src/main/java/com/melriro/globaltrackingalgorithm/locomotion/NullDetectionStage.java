/*
 * Detection stage whose start and stop do nothing; DriveManager uses it when feature 12 is off.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.content.Context;

public class NullDetectionStage extends DetectorBase{
    @Override
    public void start(Context context, long time, Object... params) { }

    @Override
    public void stop(Context context) { }
}
