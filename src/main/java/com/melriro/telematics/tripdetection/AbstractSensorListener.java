/*
 * Base for sensor-backed providers. The constructor turns a samples-per-second count into a
 * sampling period in microseconds and looks up the platform's default sensor of the given type.
 * start and stop then register and unregister this object with the SensorManager at that period.
 * Subclasses supply onSensorChanged and onAccuracyChanged.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melriro.globaltrackingalgorithm.provider.listener.ListenerProvider;
import com.melriro.globaltrackingalgorithm.provider.listener.TrackingProvider;

import shared.tools.log.AppLogger;

public abstract class AbstractSensorListener extends ListenerProvider implements TrackingProvider, SensorEventListener {
    protected SensorManager sensorManager;
    protected Sensor sensor;
    protected int sampleCount = 1;
    /**
     * The initializer gives 1,000,000 µs, one sample per second; the constructor recomputes it
     * from the count it receives.
     */
    protected int delayMicros = 1000 * 1000 / sampleCount;

    public AbstractSensorListener(Context context, SensorManager sensorManager, int sensorType, int sampleCount) {
        // Only zero is replaced, which keeps the default of 1 and avoids dividing by zero. A count
        // of 50 gives 1,000,000 / 50 = 20,000 µs.
        if (sampleCount != 0) {
            this.sampleCount = sampleCount;
        }
        delayMicros = 1000 * 1000 / this.sampleCount;
        initSensor(context, sensorManager, sensorType);
    }

    private void initSensor(Context context, SensorManager sensorManager, int sensorType) {
        this.sensorManager = sensorManager;
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(sensorType);
        }
        // sensor stays null when the manager is null or the device has no default sensor of this
        // type.
        if (sensor != null) {
            AppLogger.debug("Sensor " + sensorType + " min delay " + sensor.getMinDelay());
        }
    }

    @Override
    public void start() {
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensor, delayMicros);
        }
    }

    @Override
    public void stop() {
        if (sensorManager != null) {
            // The single-argument form unregisters this listener from every sensor it was
            // registered for.
            sensorManager.unregisterListener(this);
        }
    }
}
