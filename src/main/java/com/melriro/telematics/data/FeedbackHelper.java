package com.melriro.telematics.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.debug.DebugTools;
import com.melriro.telematics.screens.ScreenDialogBuilder;
import com.melriro.utility.android.AppVersionInfo;
import com.melriro.telematics.utils.DeviceUtils;
import app.text.TextUtils2;

import java.util.UUID;

/**
 *  This class is used for conveniences methods related to the Feedback
 *  actions and its variable requirements.
 */
public class FeedbackHelper {
    /**
     * Build the app tag from the app name and version.
     * This is required in order to identify the app tag in the feedback url.
     * The partner tag replaces the app name on a partner connection.
     * @param c: context
     * @return app tag,
     *      which is used in the feedback url as app_version parameter.
     */
    public static String getAppVersionTag(Context c) {
        // Builds "<name>-<versionName>.<versionCode>" with whitespace removed from the name. For
        // example, "My App" at 2.1 code 45 gives "MyApp-2.1.45". Without package info the tag ends
        // in "-". The partner value is inserted as written.
        StringBuilder sb = new StringBuilder("");
        sb.append(ConnectionUtils.isPartnerDevice(c) ? "T%26B" :
                c.getString(StringResources.share_appName
                ).replaceAll("\\s+",""));
        sb.append("-");
        PackageInfo pi = AppVersionInfo.getPackageInfo(c);
        if (pi != null)
        {
            sb.append(pi.versionName).append(".").append(pi.versionCode);
        }
        return sb.toString();
    }

    /**
     * Return the list of vehicle ids that needs to pass in the tmx_id
     * parameter from the feedback URL.
     * If there are no vehicle ids, the result is empty.
     * @return vehicle ids param as String.
     */
    public static String getVehicleIdsParam() {
        // Returns "" or "&tmx_id=a,b". The leading "&" lets it be appended after the other query
        // parameters. Blank ids are skipped.
        StringBuilder sb = new StringBuilder();
        if (Automobiles.getInstance().getVehicles() != null) {
            Automobiles.Vehicle[] vehicles =
                    Automobiles.getInstance().getVehicles();
            for (Automobiles.Vehicle vehicle : vehicles) {
                String vehicleId = vehicle.getVehicleId();
                if (!TextUtils2.isBlank(vehicleId)) {
                    if (sb.length() == 0) {
                        sb.append("&").append("tmx_id").append("=");
                    }
                    else {
                        sb.append(",");
                    }
                    sb.append(vehicleId);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the URI for the feedback page and its query parameters.
     *
     * @param c Context to help us with the string resources.
     *
     * @return {@link Uri} with the feedback and query parameters.
     */
    public static Uri buildFeedbackUri(Context c)
    {
        // Values are concatenated without URL encoding. Newlines are removed from the device info
        // so os_version stays on one line.
        return Uri.parse(c.getString(StringResources.feedback_base_url)
            + "?app_version="
            + getAppVersionTag(c) + "&device_type=Android&"
            + "os_version=" + DeviceUtils.getDeviceInfo().replace("\n", "")
            + "&user_id=" + SessionManager.getUserId(c) + "&"
            + "device_id=" + app.device.DeviceUtils.getDeviceId(c)
            + getVehicleIdsParam());
    }

    /**
     * Check if the feedback is enabled.
     * Returns true if the base url is not empty or blank.
     */
    public static boolean isFeedbackEnabled(Context c) {
        // A blank base URL disables feedback.
        return !TextUtils2.isBlank(c.getString(StringResources.feedback_base_url));
    }

    public static void openFeedback(final Context c)
    {
        // A new id is made on every call and passed only to the debug log.
        String requestId = UUID.randomUUID().toString();
        // If no app opens the URI, a toast is shown, then the mailer is tried, then the dialog.
        // The debug log is written on every path.
        if (!IntentHelper.openUri(c,
            buildFeedbackUri(c)))
        {
            Toast.makeText(c, c.getString(
                StringResources.feedback_oops_no_browser_feedback), Toast.LENGTH_LONG)
                .show();

            if (FeedbackMailer.canSend(c))
            {
                new FeedbackMailer(c).send();
            }
            else
            {
                showNoBrowserDialog(c);
            }
        }

        DebugTools.logFeedback(c,
            requestId, new
                FeedbackMailer(c)
                    .getReport());
    }

    public static void showNoBrowserDialog(final Context c)
    {
        // The positive button opens the default-apps settings.
        ScreenDialogBuilder builder =
            new ScreenDialogBuilder(c);
        builder.setTitleResource(StringResources.
            feedback_oops_no_browser_feedback_title);
        builder.setMessageResource(StringResources.
            feedback_oops_no_browser_feedback);
        builder.setPositiveButtonResource(StringResources.
            ok_take_me_to_settings_button_tag);
        builder.setNegativeButtonResource(StringResources.
            dismiss);
        builder.createWithCallback(new ScreenDialogBuilder.
            OptionalDialogCallback() {
            @Override
            public void onPositive() {
                super.onPositive();
                IntentHelper.openDefaultAppsSettings(c);
            }
        });
    }
}
