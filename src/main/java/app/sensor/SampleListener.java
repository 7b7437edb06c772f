package app.sensor;

/**
 * Receives 3-axis sensor samples (x, y, z in the sensor's own unit).
 */
public interface SampleListener {
	void onSample(float[] sample);
}
