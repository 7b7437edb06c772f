/*
 * Buffers raw sensor readings and once a second turns them into one text record of fixed size.
 * onSensorChanged appends a copy of each event's values under a lock. A Timer started by start
 * calls flushSamples, which swaps in an empty buffer under the same lock and delivers the chosen
 * readings as comma-separated text. stop cancels the timer so a later start can create a new one.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.data.TextFix;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SensorSampleProvider extends SensorProviderBase {
    protected TimerTask task;
    protected Timer timer;
    private final Object lock = new Object();
    protected boolean headerWritten = false;
    /**
     * Field initializers run after the superclass constructor, so this capacity already reflects
     * the configured rate.
     */
    protected java.util.ArrayList<SensorSample> samples = new java.util.ArrayList<>(samplesPerSecond);

    // Picks samplesPerSecond evenly spaced samples from the buffer and delivers them as one text record.
    protected void flushSamples() {

        if(samples != null && samples.size() > 0) {
            java.util.ArrayList<SensorSample> outgoingSamples;
            synchronized(lock) {
                outgoingSamples = new java.util.ArrayList<>(samples);
                samples = new java.util.ArrayList<>(samplesPerSecond);
            }

            StringBuilder sb = new StringBuilder();
            if(!headerWritten) {
                // While headerWritten is false, each record begins with the rate, e.g. "50,".
                sb.append(samplesPerSecond).append(",");
            }

            SensorSample selectedSamples[] = new SensorSample[samplesPerSecond];
            // Spreads indices over the buffer: 120 readings at rate 50 give a step of 2.4 and
            // indices 0, 2, 4, 7, 9 and so on. With fewer readings than the rate the indices
            // repeat, and the last index stays below the buffer size.
            float stepFloat = outgoingSamples.size()/ (float) samplesPerSecond;
            for(int i = 0; i < samplesPerSecond; i++) {
                selectedSamples[i] = outgoingSamples.get((int) (i*stepFloat));
                // Each reading contributes x,y,z with three decimals; Locale.US keeps the decimal
                // separator a dot.
                sb.append(String.format(Locale.US, "%.3f", selectedSamples[i].values[0])).append(",");
                sb.append(String.format(Locale.US, "%.3f", selectedSamples[i].values[1])).append(",");
                sb.append(String.format(Locale.US, "%.3f", selectedSamples[i].values[2]));
                if(i < samplesPerSecond-1) sb.append(",");
            }

            TextFix provData = new TextFix(getMaxReportLatency(), sb.toString(), Clock.getInstance().currentTimeMillis());
            if(listener != null) {
                listener.deliver(provData);
            }
        }
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Android may reuse the event's array, so the values are cloned before buffering.
        float[] copy = event.values.clone();
        long now = Clock.getInstance().currentTimeMillis();

        synchronized(lock) {
            samples.add(new SensorSample(now, copy));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private class SamplingTask extends TimerTask {
        @Override
        public void run() {
            SensorSampleProvider.this.flushSamples();
        }
    }
    public SensorSampleProvider(Context context, SensorManager sensorManager, int type, int maxReportLatency, int freq) {
        super(context, sensorManager, type, maxReportLatency, freq);
        task = new SamplingTask();
    }

    @Override
    public void start(){
        super.start();
        synchronized(lock) {
            // The null check keeps a second start from adding another timer; the first flush comes
            // one second after start.
            if(timer == null) {
                task = new SamplingTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(task, 1000L, 1000L);
            }
        }
    }

    @Override
    public void stop(){
        super.stop();
        synchronized(lock) {
            if(task != null) {
                task.cancel();
                task = null;
            }
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }
}
