package app.instability;

import android.hardware.SensorManager;

import app.detect.Detector;
import app.event.IntEvent;
import app.sensor.ListenerRegistry;
import app.sensor.SampleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells a phone that rests in a mount or on a seat from one that is being handled. The gravity
 * vector of a resting phone barely moves; in hand it wanders. Each batch of 10 samples whose
 * spread crosses the threshold decides the state, and each change is reported as an IntEvent of
 * type 4 (1 unstable, 0 stable).
 */
public class InstabilityDetector extends Detector implements SampleListener {
	private static final int BATCH_SIZE = 10;
	/** Summed standard deviation of the three axes, in g, above which the phone is handled */
	private static final double SPREAD_THRESHOLD = 0.12;

	private final ListenerRegistry source;
	private final Object lock = new Object();
	private List<float[]> samples = new ArrayList<>(BATCH_SIZE);
	private int lastState = -1;

	public InstabilityDetector(ListenerRegistry source) {
		this.source = source;
	}

	@Override
	public boolean start() {
		synchronized (lock) {
			samples = new ArrayList<>(BATCH_SIZE);
			lastState = -1;
		}
		return source != null && source.register(this);
	}

	@Override
	public boolean stop() {
		return source == null || source.unregister(this);
	}

	@Override
	public void onSample(float[] sample) {
		List<float[]> batch = null;
		synchronized (lock) {
			samples.add(new float[] {
					sample[0] / SensorManager.GRAVITY_EARTH,
					sample[1] / SensorManager.GRAVITY_EARTH,
					sample[2] / SensorManager.GRAVITY_EARTH
			});
			if (samples.size() >= BATCH_SIZE) {
				batch = samples;
				samples = new ArrayList<>(BATCH_SIZE);
			}
		}
		if (batch == null) {
			return;
		}
		int state = spread(batch) > SPREAD_THRESHOLD ? 1 : 0;
		if (state != lastState) {
			lastState = state;
			if (listener != null) {
				listener.onResult(new IntEvent(state, 4));
			}
		}
	}

	/**
	 * @return The sum over the axes of the standard deviation of the batch
	 */
	static double spread(List<float[]> batch) {
		double total = 0;
		for (int axis = 0; axis < 3; axis++) {
			double mean = 0;
			for (float[] s : batch) {
				mean += s[axis];
			}
			mean /= batch.size();
			double variance = 0;
			for (float[] s : batch) {
				variance += (s[axis] - mean) * (s[axis] - mean);
			}
			total += Math.sqrt(variance / batch.size());
		}
		return total;
	}
}
