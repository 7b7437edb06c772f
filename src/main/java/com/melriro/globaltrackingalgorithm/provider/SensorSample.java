/*
 * Holds one sensor reading's value array for SensorSampleProvider's buffering.
 */
package com.melriro.globaltrackingalgorithm.provider;

public class SensorSample {
    public SensorSample(long timestamp, float[] values) {
        this.values = values;
    }
    public final float values[];
}
