package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One gravity sensor shared by several listeners. The sensor is registered when the first listener
 * joins and released when the last one leaves. Devices without a gravity sensor fall back to the
 * accelerometer. Samples are in m/s^2.
 */
public class GravitySensorSource implements ListenerRegistry, SensorEventListener {
	private static final String TAG = "GravitySensorSource";

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private final List<SampleListener> listeners = new CopyOnWriteArrayList<>();
	private boolean sensorRegistered = false;

	public GravitySensorSource(Context context) {
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor s = null;
		if (sensorManager != null) {
			s = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (s == null) {
				s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
		}
		sensor = s;
	}

	@Override
	public synchronized boolean register(SampleListener listener) {
		if (listener == null || sensor == null) {
			Log.w(TAG, "No gravity sensor available");
			return false;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (!sensorRegistered) {
			sensorRegistered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			if (!sensorRegistered) {
				listeners.remove(listener);
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized boolean unregister(SampleListener listener) {
		boolean removed = listeners.remove(listener);
		if (listeners.isEmpty() && sensorRegistered) {
			sensorManager.unregisterListener(this);
			sensorRegistered = false;
		}
		return removed;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values == null || event.values.length < 3) {
			return;
		}
		for (SampleListener listener : listeners) {
			// Each listener gets its own copy, as the system reuses the values array
			listener.onSample(new float[] {event.values[0], event.values[1], event.values[2]});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
