/*
 * Wraps a TripRecorder and, when a NotificationProvider is given, binds to TripRecorderService so
 * recording can run with a foreground notification. Binding is asynchronous, so the notification
 * is stored first and applied in onServiceConnected, while setNotification applies it at once if
 * the service is already connected. stop drops the foreground state, unbinds, then returns the
 * recorder's post-processed trip. All other calls delegate to the recorder.
 */
package com.melriro.globaltrackingalgorithm.persistance;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.NotificationProvider;
import com.melriro.globaltrackingalgorithm.TripControl;
import com.melriro.globaltrackingalgorithm.provider.DataProvider;
import com.melriro.globaltrackingalgorithm.provider.ProviderData;
import com.melriro.globaltrackingalgorithm.provider.ProviderListener;

public class TripRecorderClient implements ProviderListener {
	protected final TripRecorder recorder;
	private Notification notification;
	private final Context context;
	protected TripRecorderService service;
	protected boolean bound;
	/**
	 * service and bound are set only from these callbacks; stop checks both before unbinding.
	 */
	protected final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder binder) {
			final TripRecorderService.LocalBinder mLocalBinder = ( TripRecorderService.LocalBinder )binder;
			TripRecorderClient.this.service = mLocalBinder.getService();

			// A notification supplied before the connection is applied here, since there was no
			// service to receive it earlier.
			if(TripRecorderClient.this.notification != null) {
				TripRecorderClient.this.service.setNotification(TripRecorderClient.this.notification);

				TripRecorderService service = TripRecorderClient.this.service;

				if(service != null)
					service.startForegroundNotification();
			}

			bound = true;
		}

		@Override
		public void onServiceDisconnected(final ComponentName arg0) {
			TripRecorderClient.this.service = null;
			bound = false;
		}
	};

	@Deprecated
	public TripRecorderClient(final Context context, final GlobalTrackingConfig config, final NotificationProvider notificationProvider) {
		this.context = context;
		this.recorder = new TripRecorder(context, config);

		// Without a provider no service is bound, so stop skips the foreground and unbind steps.
		if(notificationProvider != null) {
			notification = notificationProvider.getServiceNotification();

			Intent intent = new Intent(context, TripRecorderService.class);
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void deliver(final ProviderData point) {
		this.recorder.deliver(point);
	}

	public void addSource(final DataProvider provider) {
		this.recorder.addSource(provider);
	}

	public Trip getTrip() {
		return this.recorder.getTrip();
	}

	public void setNotification(Notification notification) {
		// The field is read once into a local so both calls below use the same service reference.
		TripRecorderService service = this.service;

		if(service != null && notification != null) {
			service.setNotification(notification);
			service.startForegroundNotification();
		}

		// Stored even when no service is connected yet, so onServiceConnected can apply it later.
		this.notification = notification;
	}

	public void addObserver(final TripControl control) {
		this.recorder.setObserver(control);
	}

	public boolean setRole(final Trip.Role role) {
		return this.recorder.setRole(role);
	}

	public boolean setDestination(final String destination) {
		return this.recorder.setDestination(destination);
	}

	public void start(final long now) {
		this.recorder.startSources(now);
	}

	public Trip stop(final long now) {
		Service service = this.service;

		if(service != null) {
			// Passing true also removes the notification.
			service.stopForeground(true);

			if(bound) {
				context.unbindService(connection);
				bound = false;
			}
		}

		// The recorder stops its sources and post-processes the trip even when no service was
		// bound.
		return this.recorder.stopAndSave(now);
	}
}
