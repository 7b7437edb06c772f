/*
 * Detector that subscribes itself to a ListenerRegistry for three-axis samples between start and
 * stop, and offers a helper that scales raw readings into units of g. Here onSample discards every
 * sample, so a subclass that overrides it can buffer readings into samples while holding lock.
 */
package app.detect.receiver;

import android.hardware.SensorManager;

import app.detect.Detector;
import app.sensor.ListenerRegistry;
import app.sensor.SampleListener;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SensorBufferDetector extends Detector implements SampleListener {
	protected final ListenerRegistry gateListener;
	protected final BlockingQueue<Runnable> queue;
	protected final Object lock = new Object();
	protected ArrayList<float[]> samples = new ArrayList<>(10);

	public SensorBufferDetector(ListenerRegistry gateListener) {
		// The registry must be non-null, because start and stop call it without a check.
		this.gateListener = gateListener;
		// Single threaded executor over the queue; the executor itself is not kept
		int numThreadTotal = 1;
		int THREAD_TTL = 2;
		queue = new LinkedBlockingQueue<>();
		ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreadTotal, numThreadTotal, THREAD_TTL, TimeUnit.SECONDS, queue);
	}

	@Override
	public boolean start() {
		// The register and unregister results are not passed on, so start and stop report true
		// either way.
		gateListener.register(this);
		return true;
	}

	@Override
	public boolean stop() {
		gateListener.unregister(this);
		return true;
	}

	/**
	 * Returns a new array and leaves the input unchanged; for example 9.80665 on an axis becomes
	 * 1.0, and input needs at least three entries.
	 */
	protected float[] normalize(float[] sample) {
		// Normalize samples to 1g
		return new float[] {
				sample[0] / SensorManager.GRAVITY_EARTH,
				sample[1] / SensorManager.GRAVITY_EARTH,
				sample[2] / SensorManager.GRAVITY_EARTH
		};
	}

	@Override
	public void onSample(float[] sample) {}
}
