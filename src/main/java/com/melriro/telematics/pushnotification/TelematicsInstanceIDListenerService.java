package com.melriro.telematics.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.melriro.telematics.utils.ServiceException;

import app.device.DeviceUtils;
import app.text.log.Logger;

public class TelematicsInstanceIDListenerService extends FirebaseMessagingService {
	private TokenRegistrar tokenRegistrar = new TokenRegistrar();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		Logger.info("MyInstanceIDLS", "NEW Refreshed token received");


		try {
			tokenRegistrar.sendToken(getBaseContext(), token, DeviceUtils.getDeviceId(getBaseContext()));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}
}
