/*
 * A background job that, when its work runs, has TokenRegistrar fetch the current push token and
 * post it to the server with this device's id.
 */
package com.melriro.telematics.pushnotification;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.device.DeviceUtils;
import com.melriro.telematics.utils.ServiceException;

public class RegistrationIntentService extends JobIntentService {

    private TokenRegistrar tokenRegistrar = new TokenRegistrar();

    @Override
    protected void onHandleWork(Intent intent) {
        sendRegistrationToken(intent);
    }

    protected void sendRegistrationToken(Intent intent){

        Log.d("PushRegistration","------------> sending push notification token registeration to server");

        try {
            // sendRegistrationToServer only starts asynchronous work, so this catch covers
            // failures while starting it, not the later network post.
            tokenRegistrar.sendRegistrationToServer(getApplicationContext(), DeviceUtils.getDeviceId(getApplicationContext()));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }
}
