/*
 * Middle step of downloadCapabilitiesAndSettings. When the capabilities request finishes, on
 * success or failure, it starts the user settings download on the stored manager and passes the
 * wrapped listener on, so the settings download follows the capabilities request.
 */
package com.melriro.telematics.preferences.manager;

import android.util.Log;

final class SettingsDownloadListener implements RemoteSettingsManager.OnSettingsLoadFinished {
    RemoteSettingsManager downloadSettingsManager;
    RemoteSettingsManager.OnSettingsLoadFinished loadSettings;

    public SettingsDownloadListener(RemoteSettingsManager downloadSettingsManager, RemoteSettingsManager.OnSettingsLoadFinished loadSettings) {
        this.downloadSettingsManager = downloadSettingsManager;
        this.loadSettings = loadSettings;
    }

    @Override
    public void onSuccess() {
        downloadSettingsManager.downloadSettings(loadSettings);
    }

    @Override
    public void onError(int errorCode) {
        // The capabilities errorCode is dropped; the next step does not know the capabilities
        // request failed.
        Log.i(RemoteSettingsManager.ENABLE_ANALYTICS_GLOBAL, "onError: Not found");
        downloadSettingsManager.downloadSettings(loadSettings);
    }
}
