package com.melriro.globaltrackingalgorithm.persistance;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service which manages the notification for foreground service
 */
public class TripRecorderService extends Service {
	private final IBinder binder;
	private Notification notification;

	public TripRecorderService() {
		this.binder = new LocalBinder();
	}

	public void setNotification(final Notification notification) {
		this.notification = notification;
	}

	public void startForegroundNotification() {
		Notification notification = this.notification;

		// startForeground is skipped until setNotification supplies a notification; 1337 is the id
		// passed to it.
		if(notification != null)
			startForeground(1337, notification);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return this.binder;
	}

	/**
	 * @brief The local binder for client to access the service
	 */
	public class LocalBinder extends Binder {
		public TripRecorderService getService() {
			return TripRecorderService.this;
		}
	}
}
