package app.instability;

import app.detect.receiver.SensorBufferDetector;
import app.event.IntEvent;
import app.sensor.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells a phone that rests in a mount or on a seat from one that is being handled. The gravity
 * vector of a resting phone barely moves; in hand it wanders. Each batch of 10 samples whose
 * spread crosses the threshold decides the state, and each change is reported as an IntEvent of
 * type 4 (1 unstable, 0 stable).
 */
public class InstabilityDetector extends SensorBufferDetector {
	private static final int BATCH_SIZE = 10;
	/** Summed standard deviation of the three axes, in g, above which the phone is handled */
	private static final double SPREAD_THRESHOLD = 0.12;

	private int lastState = -1;

	public InstabilityDetector(ListenerRegistry source) {
		super(source);
	}

	@Override
	public boolean start() {
		synchronized (lock) {
			samples = new ArrayList<>(BATCH_SIZE);
			lastState = -1;
		}
		return gateListener != null && gateListener.register(this);
	}

	@Override
	public boolean stop() {
		return gateListener == null || gateListener.unregister(this);
	}

	@Override
	public void onSample(float[] sample) {
		List<float[]> batch = null;
		synchronized (lock) {
			samples.add(normalize(sample));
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
