/*
 * Base for providers that read one Android sensor at a fixed rate. The constructor turns the
 * desired rate into a sampling period in microseconds and looks up the default sensor of the given
 * type. start registers this object for that sensor at that period, and stop unregisters it.
 * Subclasses supply onSensorChanged and decide what to deliver.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import shared.tools.log.AppLogger;

public abstract class SensorProviderBase extends DataProviderBase implements SensorEventListener {
    private int maxReportLatency;

    /**
     * Per provider, set by the constructor; a rate of zero keeps the default of 1.
     */
    protected int samplesPerSecond = 1;
    /**
     * Period before the constructor runs: 1,000,000 µs, one sample a second.
     */
    protected int sensorDelayMicros = 1000000 / 1;

    protected SensorManager sensorManager;
    protected Sensor sensor;

    private void initSensor(Context context, SensorManager sensorManager, int sensorType, int maxReportLatency) {
        // Only stored and exposed through getMaxReportLatency; registration uses the sampling
        // period alone.
        this.maxReportLatency = maxReportLatency;
        this.sensorManager = sensorManager;
        if (sensorManager != null)
            sensor = sensorManager.getDefaultSensor(sensorType);
        if(sensor != null)
            AppLogger.info("Sensor "+sensorType+" min delay "+sensor.getMinDelay());
    }
    public SensorProviderBase(Context context, SensorManager sensorManager, int sensorType, int maxReportLatency, int desiredSamplesPerSecond) {
        // Zero keeps the default rate of 1, which also keeps the division below from being by zero.
        // For example, 50 per second gives 20000 µs.
        if(desiredSamplesPerSecond != 0) {
            this.samplesPerSecond = desiredSamplesPerSecond;
        }
        this.sensorDelayMicros = 1000000 / this.samplesPerSecond;
        initSensor(context, sensorManager, sensorType, maxReportLatency);
    }

    public int getMaxReportLatency() {
        return maxReportLatency;
    }

    @Override
    public void start(){
        if(sensorManager != null) {
            sensorManager.registerListener(this,sensor, sensorDelayMicros);
        }
    }

    @Override
    public void stop(){
        if(sensorManager != null)
            if(listener != null) {
                sensorManager.unregisterListener(this);
            }
    }
}
