/*
 * Final step of the chain built by RemoteSettingsManager.downloadCapabilitiesAndSettings. Whether
 * the user settings download succeeds or fails, it refreshes analytics recording with the flag
 * captured at construction. The error path differs only by an info log line.
 */
package com.melriro.telematics.preferences.manager;

import android.content.Context;
import android.util.Log;

final class AnalyticsRecordingListener implements RemoteSettingsManager.OnSettingsLoadFinished {
    Context context;
    boolean isRecordingPhoneChanged;

    public AnalyticsRecordingListener(Context context, boolean isRecordingPhoneChanged) {
        this.context = context;
        this.isRecordingPhoneChanged = isRecordingPhoneChanged;
    }

    @Override
    public void onSuccess() {
        RemoteSettingsManager.updateAnalyticsRecording(context, isRecordingPhoneChanged);
    }

    /**
     * The errorCode is ignored. A failed download still updates recording, using whatever settings
     * were stored before.
     */
    @Override
    public void onError(int errorCode) {
        Log.i(RemoteSettingsManager.ENABLE_ANALYTICS_USER, "onError: Not found");
        RemoteSettingsManager.updateAnalyticsRecording(context, isRecordingPhoneChanged);
    }
}
