/*
 * Runs drive detection and records trips in two layers that share one lock. startDetection checks
 * location permissions and builds a DriveManager over a MotionMonitor whose motion sensors depend
 * on feature flags, passing this object as its TripControl. start creates a TripRecorderClient for
 * one trip and registers location, activity, sensor, distraction and caller-supplied data sources
 * on it; confirm announces the trip to the TripListener, and stop delivers or discards it. start
 * uses the context stored by startDetection, so startDetection must run first. tripStore and
 * locomotionDetector are read and replaced under lock, while listener callbacks from confirm and
 * stop run outside it.
 */
package com.melriro.globaltrackingalgorithm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.LocationServices;
import com.melriro.distracteddriverrecognition.audio.AudioRouteMonitor;
import com.melriro.distracteddriverrecognition.callstate.CallStateMonitor;
import com.melriro.globaltrackingalgorithm.locomotion.DriveManager;
import com.melriro.globaltrackingalgorithm.locomotion.MotionMonitor;
import com.melriro.globaltrackingalgorithm.locomotion.MotionSensor;
import com.melriro.globaltrackingalgorithm.locomotion.activityrecognition.ActivityRecognitionClient2;
import com.melriro.globaltrackingalgorithm.locomotion.base.DefaultLocomotionListener;
import com.melriro.globaltrackingalgorithm.locomotion.connectivity.ConnectivityMonitor;
import com.melriro.globaltrackingalgorithm.locomotion.geofencing.GeofenceMonitor;
import com.melriro.globaltrackingalgorithm.locomotion.monitor.ActivityMonitor;
import com.melriro.globaltrackingalgorithm.locomotion.monitor.AwarenessMonitor;
import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.melriro.globaltrackingalgorithm.persistance.TripRecorderClient;
import com.melriro.globaltrackingalgorithm.provider.ActivityRecognitionProvider;
import com.melriro.globaltrackingalgorithm.provider.ActivityTransitionDataProvider;
import com.melriro.globaltrackingalgorithm.provider.ActivityTransitionRegistrar;
import com.melriro.globaltrackingalgorithm.provider.DataProvider;
import com.melriro.globaltrackingalgorithm.provider.DistractionProvider;
import com.melriro.globaltrackingalgorithm.provider.LocationProvider;
import com.melriro.globaltrackingalgorithm.provider.LocationSpeedProvider;
import com.melriro.globaltrackingalgorithm.provider.SensorSampleProvider;
import com.melriro.globaltrackingalgorithm.provider.StopEventProvider;
import com.melriro.globaltrackingalgorithm.provider.listener.ForwardingProvider;
import com.melriro.globaltrackingalgorithm.provider.listener.TrackingProvider;
import com.melriro.globaltrackingalgorithm.time.Clock;
import app.detect.angle.AngleDetector;
import app.instability.InstabilityDetector;
import app.orientation.OrientationDetector;
import app.screen.ScreenStateMonitor;
import app.screen.UserPresentMonitor;
import app.sensor.GravitySensorSource;
import app.sensor.SampleForwarder;

import java.util.ArrayList;
import java.util.List;

import shared.tools.log.AppLogger;

public class TripRecorder implements TripControl
{
	/**
	 * Both must be granted; startDetection refuses to start if either is missing.
	 */
	private static final String[] locationPermissions =
			{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Set only after permissions pass and the detector exists, so a refused startDetection can be
	 * called again later.
	 */
	private boolean started = false;
	/**
	 * Guards tripStore and locomotionDetector, which detection callbacks and caller methods may
	 * touch from different threads.
	 */
	private final Object lock = new Object();

	// Main components
	protected TripRecorderClient tripStore;
	protected DriveManager locomotionDetector;
	protected GtaListener callback;
	private GlobalTrackingConfig config;

	// Providers passed by the client
	private List<DataProvider> extraProviders;
	private List<MotionSensor> extraMonitors;
	private NotificationProvider notificationProvider;

	// Internal monitors we need to access
	private DefaultLocomotionListener sensorMonitor;
	private Context context;
	private TripListener listener;
	private ActivityMonitor activityMonitor;

	public TripRecorder(GlobalTrackingConfig config, GtaListener callback, NotificationProvider notificationProvider)
	{
		this.callback = callback;
		this.config = config;
		this.notificationProvider = notificationProvider;
	}

	private boolean hasPermission(Context context, String permission)
	{
		return PermissionChecker.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void start()
	{
		// Fail on API 26+ if no notification was provided
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (notificationProvider == null || notificationProvider.getServiceNotification() == null))
		{
			throw new RuntimeException("Trip detection requires foreground notifications to be provided");
		}

		Clock clock = Clock.getInstance();
		// The same timestamp goes to StopEventProvider during registration and to tripStore.start,
		// so both record one start time.
		long timestamp = clock.currentTimeMillis();

		AppLogger.info("TRIP| trip recording start with timestamp " + timestamp);

		final LocationProvider locationProvider = new LocationProvider(context, new GeofenceOptions());

		synchronized (lock)
		{
			tripStore = new TripRecorderClient(context, config, notificationProvider);
			// Sources are registered before the store starts so none misses the beginning of the
			// trip.
			registerProviders(context, tripStore, timestamp, locationProvider);
			tripStore.start(timestamp);
		}
	}

	@Override
	public void confirm()
	{
		AppLogger.info("TRIP| Trip confirmed and started");
		notifyTripUpdated();
		Trip trip;
		synchronized (lock)
		{
			// A stop between detection and confirmation leaves nothing to announce.
			if (tripStore == null)
				return;
			trip = tripStore.getTrip();
		}
		// The listener is called outside lock so its code does not block other threads using the
		// recorder; tripStore is checked again afterwards because stop may have cleared it
		// meanwhile.
		if (listener != null)
			listener.onTripStarted(trip);
		synchronized (lock)
		{
			if (tripStore != null && notificationProvider != null)
				tripStore.setNotification(notificationProvider.getNotification());
		}
	}

	@Override
	public void stop(boolean force)
	{
		Clock clock = Clock.getInstance();
		long timestamp = clock.currentTimeMillis();
		Trip trip = null;
		synchronized (lock)
		{
			if (tripStore != null)
			{
				trip = tripStore.stop(timestamp);
				// Clearing under lock makes a second stop find no trip, so it neither stops a
				// store twice nor calls onTripEnded twice.
				tripStore = null;
			}
		}

		if (trip != null)
		{
			// Use trip if confirmed or forced, otherwise just ignore it
			if (config.isFeatureEnabled(1073741824) || force)
			{
				AppLogger.info("TRIP| Trip stopped with timestamp " + timestamp);
				if (listener != null)
				{
					listener.onTripEnded(trip);
				} else
				{
					AppLogger.info("Trip stopped, but no listener to send the trip to");
				}
			} else
			{
				AppLogger.debug("TRIP | Trip not confirmed, discarding");
			}
		}
	}

	@Deprecated
	public void addProvider(DataProvider extraProvider)
	{
		if (this.extraProviders == null)
		{
			this.extraProviders = new ArrayList<>(1);
		}
		extraProviders.add(extraProvider);
	}

	/**
	 * Wraps the TrackingProvider in a ForwardingProvider so it can be registered like any other
	 * DataProvider.
	 */
	public void addWrappedProvider(TrackingProvider extra)
	{
		if (this.extraProviders == null)
		{
			this.extraProviders = new ArrayList<>(1);
		}
		extraProviders.add(new ForwardingProvider(extra));
	}

	/**
	 * Drops the providers added so far, so a new configuration does not register them twice.
	 */
	public void clearProviders()
	{
		extraProviders = null;
	}

	public GlobalTrackingConfig getConfig()
	{
		return config;
	}

	public boolean isStarted()
	{
		return started;
	}

	public boolean isDetecting()
	{
		// Returns false before startDetection and after stopDetection, when no detector exists.
		if (locomotionDetector == null)
		{
			return false;
		}
		return locomotionDetector.isDriving();
	}

	public void setConfig(GlobalTrackingConfig config)
	{
		this.config = config;
	}

	public void setCallback(GtaListener callback)
	{
		this.callback = callback;
	}

	public boolean recordEvent(Trip.Role role)
	{
		synchronized (lock)
		{
			if (tripStore != null)
			{
				// Returns the store's result while a trip is active, and false when none is.
				return tripStore.setRole(role);
			} else
			{
				return false;
			}
		}
	}

	public void setListener(TripListener listener)
	{
		this.listener = listener;
	}

	public void setNotificationProvider(NotificationProvider notificationProvider)
	{
		this.notificationProvider = notificationProvider;
	}

	public boolean setDestination(String tag)
	{
		synchronized (lock)
		{
			if (tripStore != null)
			{
				return tripStore.setDestination(tag);
			} else
			{
				return false;
			}
		}
	}

	protected void createMonitors(Context context)
	{
		final List<MotionSensor> toMonitor = new ArrayList<>();
		// Each flag adds one sensor; with flags 10 and 17 both on, the geofence radius becomes 200
		// instead of 50, and flag 17 also adds the ActivityMonitor.
		if (config.isFeatureEnabled(10))
		{
			float radius = 50;
			if (config.isFeatureEnabled(17)) {
				radius = 200;
			}
			GeofenceMonitor monitor = new GeofenceMonitor(LocationServices.GeofencingApi, context, callback, radius);
			toMonitor.add(monitor);
		}

		if (config.isFeatureEnabled(11))
		{
			toMonitor.add(new AwarenessMonitor(context));
		}

		if (config.isFeatureEnabled(14))
		{
			this.sensorMonitor = new DefaultLocomotionListener();
			toMonitor.add(sensorMonitor);
		}

		if (config.isFeatureEnabled(15))
		{
			ConnectivityMonitor monitor = new ConnectivityMonitor();
			toMonitor.add(monitor);
		}

		if (extraMonitors != null && !extraMonitors.isEmpty())
		{
			toMonitor.addAll(extraMonitors);
		}

		if (config.isFeatureEnabled(17))
		{
			ActivityTransitionRegistrar registrar= new ActivityTransitionRegistrar(context.getApplicationContext());
			activityMonitor = new ActivityMonitor(registrar);
			toMonitor.add(activityMonitor);
		}

		synchronized (lock)
		{
			// The monitor and detector are built and swapped in under lock so isDetecting and
			// markNotDriving never see a detector without its TripControl.
			MotionMonitor motionMonitor = new MotionMonitor(context, toMonitor);
			locomotionDetector = new DriveManager(context, motionMonitor, callback, config);
			locomotionDetector.setTripControl(this);
		}

	}

	protected void registerProviders(Context context, TripRecorderClient client, final long timestamp, LocationProvider locationProvider)
	{
		// The recorder registers itself as an observer of its own trip store.
		client.addObserver(this);
		// The same LocationProvider backs both the location source and LocationSpeedProvider, so
		// speed comes from the same fixes that are recorded.
		client.addSource(locationProvider);
		client.addSource(new LocationSpeedProvider(locationProvider));
		client.addSource(new StopEventProvider(config.uuid, timestamp));
		client.addSource(new ActivityRecognitionProvider(this.context, new ActivityRecognitionClient2(callback)));
		client.addSource(new ActivityTransitionDataProvider(context));

		// One GravitySensorSource feeds the orientation, instability and angle detectors and, with
		// flag 2, the sample forwarder; flag 2 has no effect without flag 1.
		if (config.isFeatureEnabled(1))
		{
			GravitySensorSource source = new GravitySensorSource(context);

			UserPresentMonitor userPresentMonitor = new UserPresentMonitor(context);
			ScreenStateMonitor screenStateMonitor = new ScreenStateMonitor(context);

			OrientationDetector orientation = new OrientationDetector(source);
			InstabilityDetector instability = new InstabilityDetector(source);
			AngleDetector angle = new AngleDetector(source);
			AudioRouteMonitor route = new AudioRouteMonitor(context);
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CallStateMonitor telephony = new CallStateMonitor(context, telephonyManager);

			// Call state changes are pushed to the angle and audio-route monitors as well as being
			// recorded through their own DistractionProvider.
			telephony.addListener(angle);
			telephony.addListener(route);

			// Each DistractionProvider tags its monitor's output with its own integer code.
			client.addSource(new DistractionProvider(842, angle));
			client.addSource(new DistractionProvider(843, route));

			client.addSource(new DistractionProvider(841, telephony));
			client.addSource(new DistractionProvider(845, screenStateMonitor));
			client.addSource(new DistractionProvider(846, userPresentMonitor));
			client.addSource(new DistractionProvider(847, orientation));
			client.addSource(new DistractionProvider(844, instability));

			if (config.isFeatureEnabled(2))
			{
				final SampleForwarder log = new SampleForwarder(source);
				client.addSource(new DistractionProvider(848, log));
			}
		}

		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With flag 4 the accelerometer is registered with 10 as its last argument and a gyroscope
		// is added; without it only the accelerometer is registered, with 1.
		if (config.isFeatureEnabled(4))
		{
			client.addSource(new SensorSampleProvider(this.context, manager, Sensor.TYPE_ACCELEROMETER, 128, 10));
			client.addSource(new SensorSampleProvider(this.context, manager, Sensor.TYPE_GYROSCOPE, 166, 10));
		} else
		{
			client.addSource(new SensorSampleProvider(this.context, manager, Sensor.TYPE_ACCELEROMETER, 128, 1));
		}

		if (config.isFeatureEnabled(8))
			client.addSource(new SensorSampleProvider(this.context, manager, Sensor.TYPE_LINEAR_ACCELERATION, 129, 10));

		if (config.isFeatureEnabled(9))
			client.addSource(new SensorSampleProvider(this.context, manager, Sensor.TYPE_MAGNETIC_FIELD, 150, 10));

		// Caller-supplied providers are added last, in the order they were added.
		if (extraProviders != null)
		{
			for (int i = 0; i < extraProviders.size(); i++)
			{
				client.addSource(extraProviders.get(i));
			}
		}

	}

	public void startDetection(Context context)
	{
		// Stored before the started check, so even a repeated call updates the context that start
		// later uses.
		this.context = context;

		AppLogger.info(config.toString());

		synchronized (lock)
		{
			if (!started)
			{
				for (String permission : locationPermissions)
				{
					if (!hasPermission(context, permission))
					{
						// The first missing permission is reported as TripError(1000) and
						// detection is left unstarted.
						if (callback != null)
							callback.onResult(new TripError(1000));
						return;
					}
				}

				createMonitors(context);
				started = true;
				// Detection begins in the rest state once the detector exists.
				locomotionDetector.requestRest();
			}
		}
	}

	public void resumeDetection()
	{
		if (locomotionDetector != null)
		{
			// wakeUp is sent before driving, so a detector at rest is woken first and then told
			// the user is driving; without a detector nothing happens.
			locomotionDetector.handleDriveEvent(DriveManager.DriveEvent.wakeUp);
			locomotionDetector.handleDriveEvent(DriveManager.DriveEvent.driving);
		}
	}

	public void stopDetection(Context context)
	{
		this.context = context;
		started = false;

		synchronized (lock)
		{
			if (locomotionDetector != null)
			{
				// The detector is made inactive before being dropped so it stops its monitors.
				locomotionDetector.requestInactive();
				locomotionDetector = null;
			}
			if (tripStore != null)
			{
				// The stopped trip is discarded here: unlike stop, no listener is told it ended.
				tripStore.stop(Clock.getInstance().currentTimeMillis());
				tripStore = null;
			}
		}

	}

	// Mark the specified trip detector as not driving anymore
	public void markNotDriving()
	{
		DriveManager detector;
		synchronized (lock)
		{
			// The reference is copied under lock and used outside it, so handleDriveEvent does not
			// run while holding lock.
			detector = locomotionDetector;
		}
		if (detector != null)
			detector.handleDriveEvent(DriveManager.DriveEvent.notDriving);
	}

	private void notifyTripUpdated()
	{
		synchronized (lock)
		{
			// Updates are sent only while driving and with an active trip; unlike confirm, the
			// listener here runs while lock is held.
			if (locomotionDetector != null && locomotionDetector.isDriving() && tripStore != null)
			{
				if (tripStore.getTrip() != null && listener != null)
				{
					listener.onTripUpdated(tripStore.getTrip());
				}
			}
		}
	}

	/**
	 * onTripStarted comes from confirm, onTripUpdated from notifyTripUpdated, and onTripEnded from
	 * stop only when the trip is kept.
	 */
	public interface TripListener
	{
		void onTripStarted(Trip trip);

		void onTripUpdated(Trip trip);

		void onTripEnded(Trip trip);
	}

}
