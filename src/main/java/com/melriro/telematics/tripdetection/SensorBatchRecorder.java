/*
 * Collects raw readings from one sensor and, once per second on a Timer thread, reduces the
 * buffered batch to a fixed number of evenly spaced samples. Those samples are handed to the
 * listener as one comma-separated text line. Sensor callbacks append timestamped copies of the
 * event values to a shared list under a lock, and flushBatch swaps that list for a fresh one under
 * the same lock before formatting the snapshot outside it. start registers the sensor and creates
 * the timer only if none exists, while stop unregisters and cancels both task and timer so a later
 * start builds new ones.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.provider.SensorSample;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SensorBatchRecorder extends AbstractSensorListener {
    private final Object lock = new Object();
    protected boolean includeSampleRate = false;
    protected String sensorId;
    protected Timer timer;
    protected TimerTask task;
    protected ArrayList<SensorSample> samples;

    public SensorBatchRecorder(Context context, SensorManager manager, int sensorType, int sensorCount,
                               String sensorId) {
        super(context, manager, sensorType, sensorCount);
        task = new SampleTimerTask();
        samples = new ArrayList<>(sampleCount);
        this.sensorId = sensorId;
    }

    protected void addSample(float[] values) {
        long currTime = Clock.getInstance().currentTimeMillis();
        SensorSample sample = new SensorSample(currTime, values);
        synchronized (lock) {
            samples.add(sample);
        }
    }

    protected void flushBatch() {
        if (samples != null && samples.size() > 0) {
            ArrayList<SensorSample> sampleBatch;
            synchronized (lock) {
                // Copying and replacing the list under the lock means readings that arrive during
                // formatting go into the next batch and are neither lost nor counted twice.
                sampleBatch = new ArrayList<>(samples);
                samples = new ArrayList<>(sampleCount);
            }
            StringBuilder sampleString = new StringBuilder();
            sampleString.append(sensorId).append(",");
            // includeSampleRate starts false, so by default the line reads sensorId, count, then
            // x,y,z triples, e.g. "3,2,0.100,9.810,0.000,0.120,9.800,0.010".
            if (!includeSampleRate) {
                sampleString.append(sampleCount).append(",");
            }
            // Stride through the snapshot: with 120 readings and sampleCount 50, interval is 2.4,
            // so the indices are 0, 2, 4, 7, … up to 117 (49 × 2.4 = 117.6, truncated). With fewer
            // readings than sampleCount, e.g. 30 for 50, interval is 0.6 and some readings repeat.
            // The index never reaches the snapshot size.
            float interval = (float) sampleBatch.size() / sampleCount;
            SensorSample[] intervalSamples = new SensorSample[sampleCount];
            for (int i = 0; i < intervalSamples.length; i++) {
                intervalSamples[i] = sampleBatch.get((int) (i * interval));
                // Only the first three components of each reading are written, to three decimals,
                // and Locale.US keeps the decimal separator a dot.
                sampleString.append(String.format(Locale.US, "%.3f", intervalSamples[i].values[0]));
                sampleString.append(",");
                sampleString.append(String.format(Locale.US, "%.3f", intervalSamples[i].values[1]));
                sampleString.append(",");
                sampleString.append(String.format(Locale.US, "%.3f", intervalSamples[i].values[2]));
                if (i < intervalSamples.length - 1) {
                    sampleString.append(",");
                }
            }
            if (getListener() != null) {
                getListener().onPayload(sampleString.toString());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values array is cloned because the framework may reuse the event object after this
        // callback returns.
        addSample(event.values.clone());
    }

    @Override
    public void start() {
        super.start();
        synchronized (lock) {
            if (timer == null) {
                task = new SampleTimerTask();
                timer = new Timer();
                // The first flush runs one second after start, then every second after that.
                timer.scheduleAtFixedRate(task, 1000, 1000);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (lock) {
            // Both fields are cleared so the next start passes the timer == null check; a
            // cancelled TimerTask or Timer cannot be scheduled again.
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    private class SampleTimerTask extends TimerTask {
        @Override
        public void run() {
            flushBatch();
        }
    }
}
