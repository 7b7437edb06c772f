package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Starts the registration of this device's push token with the backend (RegistrationIntentService,
 * which must be declared in the manifest with android.permission.BIND_JOB_SERVICE).
 */
public final class PushNotificationRegistrationJob {
    public static final int JOB_ID = 4201;

    private PushNotificationRegistrationJob() {
    }

    public static void scheduleRegistration(Context context) {
        JobIntentService.enqueueWork(context.getApplicationContext(), RegistrationIntentService.class, JOB_ID, new Intent());
    }
}
