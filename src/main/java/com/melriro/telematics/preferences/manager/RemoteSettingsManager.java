/*
 * Keeps local preferences in step with the server through two providers. Settings from
 * RemoteSettingsProvider are copied into the per-user preference file, pushed to any open
 * checkboxes and sent to analytics as the usage level. Values from CapabilitiesProvider go into
 * the default preferences. Uploads write the local copy only after the server accepts them. Every
 * network result reaches the caller through OnSettingsLoadFinished, and
 * downloadCapabilitiesAndSettings chains listener objects so that capabilities load first, then
 * settings, then analytics recording is refreshed.
 */
package com.melriro.telematics.preferences.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.BaseAnalytics;
import com.melriro.telematics.base.provider.ApiRequest.ResponseCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.R;
import com.melriro.telematics.preferences.model.Settings;
import com.melriro.telematics.preferences.provider.CapabilitiesProvider;
import com.melriro.telematics.preferences.provider.RemoteSettingsProvider;
import com.melriro.telematics.tracking.AnalyticsSink;

import java.util.Date;
import java.util.Map;

/**
 * Utility class to interact with preferences.
 * <p>
 * <i>Remote settings</i> are downloaded from and uploaded to the server and mirrored into the user's shared preferences.
 * <i>Capability settings</i> are downloaded from the server and saved to the default shared preferences.
 */
public class RemoteSettingsManager {
    // Remote capabilities keys.
    public static final String MIXPANEL_ANALYTICS_TOKEN = "MIXPANEL_TOKEN";
    /**
     * These capability keys are both the names looked up in the capabilities response map and the
     * keys written to the default shared preferences.
     */
    public static final String APP_NAME_ON_ANALYTICS = "MIXPANEL_CUSTOMER_IDENTIFIER";
    public static final String ENABLE_ANALYTICS_GLOBAL = "ENABLE_ANALYTICS_GLOBAL";
    public static final String ENABLE_ANALYTICS_USER = "ENABLE_ANALYTICS_USER";
    /**
     * Holds System.currentTimeMillis() from the last capabilities response that carried
     * ENABLE_ANALYTICS_GLOBAL.
     */
    public static final String ENABLE_ANALYTICS_GLOBAL_DATE = "ENABLE_ANALYTICS_GLOBAL_DATE";

    /**
     * Used for preference files, string resources and creating analytics and providers; the
     * provider built in the constructor is reused for every fetch and upload.
     */
    private Context mContext;
    private RemoteSettingsProvider mRemoteSettingsProvider;

    private static final String TAG = RemoteSettingsManager.class.getSimpleName();

    public RemoteSettingsManager(Context context) {
        mContext = context;
        mRemoteSettingsProvider = new RemoteSettingsProvider(mContext);
    }

    /**
     * Static, so listeners can call it without a manager instance. Each call creates a fresh
     * AnalyticsSink, gives it the current user profile, then calls updateRecording with false as
     * the first argument and the caller's flag as the second.
     */
    public static void updateAnalyticsRecording(Context context, boolean isRecordingPhoneChanged) {
        // Update the analytics recording settings.
        AnalyticsSink analytics = AnalyticsFactory.createAnalytics(context);
        analytics.setUserProfile(SessionManager.getInstance().getUserProfile(context));
        analytics.updateRecording(false, isRecordingPhoneChanged);
    }

    /**
     * Passing a null manager, as downloadSettings does, skips the checkbox refresh and only
     * updates stored preferences and analytics. A null listener is allowed on both paths.
     */
    public void downloadRemoteSettings(final PreferenceManager manager, final OnSettingsLoadFinished listener) {
        mRemoteSettingsProvider.fetchSettings(new ResponseCallback<Settings>() {
            @Override
            public void onSuccess(Settings result) {
                // Retrieve remote values.
                boolean isTripEndEnabled = (result.getTripEndNotification() == null) ? false : Boolean.parseBoolean(result.getTripEndNotification().value);
                boolean isInactivityEnabled = (result.getInactivityNotification() == null) ? false : Boolean.parseBoolean(result.getInactivityNotification().value);
                int analyticsUsageLevelValue = (result.getUserAnalytics() == null) ? 0 : BaseAnalytics.UsageLevel.fromLabel(result.getUserAnalytics().value).getValue();
                boolean driverLearningCardEnabled = (result.getDriverLearningPeriodCard() == null) || Boolean.parseBoolean(result.getDriverLearningPeriodCard().value);

                // Propagate changes in shared preferences.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(SessionManager.getUserId(mContext), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(mContext.getString(R.string.key_settings_trip_end_notification), isTripEndEnabled);
                editor.putBoolean(mContext.getString(R.string.key_settings_inactivity_notification), isInactivityEnabled);
                editor.putInt(mContext.getString(R.string.key_app_usage_pref), analyticsUsageLevelValue);
                editor.putBoolean(mContext.getString(R.string.key_driver_learning_card_enable_pref), driverLearningCardEnabled);
                editor.apply();

                // When a settings screen is showing, its checkboxes are set directly because they
                // would not reflect the new stored values on their own. findPreference gives null
                // when the key is not on that screen, hence the null checks.
                if(manager != null) {
                    CheckBoxPreference tripEndCheckbox = (CheckBoxPreference) manager.findPreference(mContext.getString(R.string.key_settings_trip_end_notification));
                    CheckBoxPreference inactivityCheckbox = (CheckBoxPreference) manager.findPreference(mContext.getString(R.string.key_settings_inactivity_notification));

                    if (tripEndCheckbox != null) {
                        tripEndCheckbox.setChecked(isTripEndEnabled);
                    }
                    if (inactivityCheckbox != null) {
                        inactivityCheckbox.setChecked(isInactivityEnabled);
                    }
                }

                // Update the analytics usage level.
                AnalyticsSink analytics = AnalyticsFactory.createAnalytics(mContext);
                analytics.setUsageLevel(analyticsUsageLevelValue);

                // The listener runs only after the preferences have been applied, so it reads the
                // new values.
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorId, String errorText) {
                // On failure nothing local is changed; the stored preferences and checkboxes keep
                // their previous values.
                Log.e(TAG, "Unable to download remote settings from server.");
                if (listener != null) listener.onError(errorCode);
            }
        });
    }

    /**
     * This form, with no PreferenceManager, is what SettingsDownloadListener calls inside the
     * capabilities-then-settings chain.
     */
    public void downloadSettings(OnSettingsLoadFinished listener) {
        downloadRemoteSettings(null, listener);
    }

    /**
     * A new CapabilitiesProvider is created per call, unlike the settings provider field. Results
     * go to the default shared preferences, not the per-user file.
     */
    public void downloadCapabilities(final OnSettingsLoadFinished listener) {
        CapabilitiesProvider provider = new CapabilitiesProvider(mContext);
        provider.fetchCapabilities(new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                String mixpanelName = result.get(APP_NAME_ON_ANALYTICS);
                String mixpanelToken = result.get(MIXPANEL_ANALYTICS_TOKEN);
                String mixpanelGlobalSwitch = result.get(ENABLE_ANALYTICS_GLOBAL);
                // Only keys present in the response are written; absent ones keep whatever value
                // was stored before.
                SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                if(mixpanelName != null) {
                    sharedPreferences.putString(APP_NAME_ON_ANALYTICS, mixpanelName);
                }
                if(mixpanelToken != null) {
                    sharedPreferences.putString(MIXPANEL_ANALYTICS_TOKEN, mixpanelToken);
                }
                // The global switch string is passed to analytics unparsed, and its timestamp is
                // recorded only when the key is present in the response.
                if(mixpanelGlobalSwitch != null) {
                    Date record = new Date(System.currentTimeMillis());
                    AnalyticsSink analytics = AnalyticsFactory.createAnalytics(mContext);
                    analytics.setGlobalAnalyticsEnabled(mixpanelGlobalSwitch);
                    sharedPreferences.putLong(ENABLE_ANALYTICS_GLOBAL_DATE, record.getTime());
                }
                // One apply commits the name, token and date together, before the listener is told
                // of success.
                sharedPreferences.apply();
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorId, String errorText) {
                if (listener != null) listener.onError(errorCode);
            }
        });
    }

    /**
     * Capabilities first, then the user's remote settings; after both (whether they succeed or
     * fail) the analytics recording is updated.
     */
    public void downloadCapabilitiesAndSettings(boolean isRecordingPhoneChanged) {
        // The chain is downloadCapabilities, then SettingsDownloadListener, then downloadSettings,
        // then AnalyticsRecordingListener, then updateAnalyticsRecording. Each listener forwards
        // on both success and error, so the chain does not stop on a failed step.
        downloadCapabilities(new SettingsDownloadListener(this, new AnalyticsRecordingListener(mContext, isRecordingPhoneChanged)));
    }

    /**
     * key must be a string resource id; Settings.getRemoteKey turns it into the JSON name and
     * returns null for unmapped ids. The value is sent as String.valueOf(value), while the local
     * copy keeps its original type through saveSetting.
     */
    public void uploadSetting(final int key, final Object value, final OnSettingsLoadFinished listener) {
        mRemoteSettingsProvider.uploadSetting(Settings.getRemoteKey(key), String.valueOf(value), new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {

                // The analytics usage level is not saved locally.
                if (key != R.string.key_app_usage_pref) {
                    LocalSettingsManager.saveSetting(mContext, key, value);
                }
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorId, String errorText) {
                // Error code 204 (HTTP No Content) is handled like success: the setting is saved
                // and onSuccess runs.
                if(errorCode == 204) {

                    // The analytics usage level is not saved locally.
                    if (key != R.string.key_app_usage_pref) {
                        LocalSettingsManager.saveSetting(mContext, key, value);
                    }
                    if (listener != null){
                        listener.onSuccess();
                    }

                }
                else{
                    // Any other code leaves the local setting unchanged, so preferences keep the
                    // last value the server accepted.
                    Log.e(TAG, "Unable to upload "+ key + " setting to server.");
                    if (listener != null) listener.onError(errorCode);
                }
            }
        });
    }

    /**
     * Callback interface to react on successful/unsuccessful data download or upload.
     */
    public interface OnSettingsLoadFinished {
        void onSuccess();
        /**
         * Receives the errorCode of the failed request unchanged.
         */
        void onError(int errorCode);
    }
}
