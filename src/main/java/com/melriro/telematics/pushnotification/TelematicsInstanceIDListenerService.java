/*
 * Firebase messaging service that registers new tokens and shows incoming messages. A new token is
 * posted straight to the server with the device id. Each incoming message is parsed, and one of
 * four notification types is chosen from the resolved body resource id, the vehicle id and the
 * trip id.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.TelematicsApplication;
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
			// This posts the token the callback supplies rather than fetching one. The returned
			// status code, -1 on I/O failure, is not checked.
			tokenRegistrar.sendToken(getBaseContext(), token, DeviceUtils.getDeviceId(getBaseContext()));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A push message is parsed and shown as its notification: an odometer request opens the
	 * odometer photo screen, a rewards message the rewards, a trip message the trip; any other
	 * message opens the app.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Context context = getApplicationContext();
		PushNotificationUtils.PushMessageParser push = new PushNotificationUtils.PushMessageParser(context, remoteMessage);
		// Only a body that resolved to a string can be shown; the title always has text because
		// parseTitle falls back to the app name.
		if (push.body.text == null) {
			Logger.info("MyInstanceIDLS", "Push message without a text");
			return;
		}
		String title = push.title.text;
		String message = push.body.text;
		// Branching on the resource id means the same branch is taken whether the key came from
		// the data map or the notification block.
		int key = push.body.textResId;
		// An odometer request without a vehicle id falls through to the later checks, becoming a
		// trip notification when a trip id is present and a plain one otherwise.
		if (key == StringResources.ODOMETER_SNAPSHOT_REQUIRED && push.vehicleId != null) {
			new OdometerPhotoNotification(push.vehicleId, title, message, push.iconResId).showNotification(context, TelematicsApplication.CHANNEL_ID);
		} else if (key == StringResources.MONTHLY_BADGE_CHANGED || key == StringResources.POINTS_EARNED_FROM_TRIP
				|| key == StringResources.AGGREGATED_SCORES_POINTS_EARNED) {
			// The rewards check comes before the trip check, so a rewards message that carries a
			// trip id still opens rewards. Only the aggregated-scores key sets the time-based
			// flag.
			new RewardsNotification(push.vehicleId, key == StringResources.AGGREGATED_SCORES_POINTS_EARNED, title, message,
					push.iconResId).showRewardsNotification(context, TelematicsApplication.CHANNEL_ID);
		} else if (push.tripId != null) {
			// taggingEnabled is passed as true, so whether the tag buttons appear depends only on
			// the boolean resource and a non-empty trip id.
			new TripNotification(push.tripId, true, title, message, push.iconResId).showNotification(context, TelematicsApplication.CHANNEL_ID);
		} else {
			new BasePushNotification(title, message, push.iconResId).showNotification(context, TelematicsApplication.CHANNEL_ID);
		}
	}
}
