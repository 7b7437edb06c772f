package com.melriro.telematics.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.utils.DeviceUtils;

/**
 * Sends feedback by email to the support address (string feedback_email), with a report of the
 * app, device and user in the body.
 */
public class FeedbackMailer {
    private final Context context;

    public FeedbackMailer(Context context) {
        this.context = context;
    }

    private static Intent emailIntent(Context context) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(StringResources.feedback_email)));
    }

    /**
     * True when an app can send the email.
     */
    public static boolean canSend(Context context) {
        return emailIntent(context).resolveActivity(context.getPackageManager()) != null;
    }

    public void send() {
        Intent intent = emailIntent(context);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringResources.app_name) + " " + FeedbackHelper.getAppVersionTag(context));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + getReport());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The app version, device, user, device id and vehicles, one per line.
     */
    public String getReport() {
        return "app_version: " + FeedbackHelper.getAppVersionTag(context) + "\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "os: " + DeviceUtils.getDeviceInfo().replace("\n", " ") + "\n"
                + "user_id: " + SessionManager.getUserId(context) + "\n"
                + "device_id: " + app.device.DeviceUtils.getDeviceId(context) + "\n"
                + "vehicles: " + FeedbackHelper.getVehicleIdsParam().replace("&tmx_id=", "") + "\n";
    }
}
