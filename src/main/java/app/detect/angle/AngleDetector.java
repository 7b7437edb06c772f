package app.detect.angle;

import android.hardware.SensorManager;
import android.util.Log;

import app.detect.Detector;
import app.sensor.ListenerRegistry;
import app.sensor.SampleListener;

import com.melriro.distracteddriverrecognition.callstate.CallStateReceiver.CallStateListener;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Detects from batches of accelerometer samples whether the phone is held at a call angle.
 * Sample collection is started and stopped by the call state.
 */

public class AngleDetector extends Detector implements SampleListener, CallStateListener {
	private final ListenerRegistry gateListener;
	private final BlockingQueue<Runnable> queue;
	private final ThreadPoolExecutor executor;
	private final Object lock = new Object();
	private boolean callDetected = false;
	private boolean started = false;
	private ArrayList<float[]> samples = new ArrayList<>(10);

	static {
		// The core count is queried but not used; the pool stays single threaded
		Runtime.getRuntime().availableProcessors();
	}

	public AngleDetector(ListenerRegistry gateListener) {
		this.gateListener = gateListener;
		// Create a threadpool for processing task. Only used to retain single thread. FIFO queue but tasks should be fast
		int THREAD_TTL = 2;
		int numThreadTotal = 1;
		queue = new LinkedBlockingQueue<>();
		executor = new ThreadPoolExecutor(numThreadTotal, numThreadTotal, THREAD_TTL, TimeUnit.SECONDS, queue);
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return tryStop();
	}

	@Override
	public void onSample(float[] sample) {
		// Normalize to Gs
		float[] gs = new float[] {
				sample[0] / SensorManager.GRAVITY_EARTH,
				sample[1] / SensorManager.GRAVITY_EARTH,
				sample[2] / SensorManager.GRAVITY_EARTH
		};
		ArrayList<float[]> tmp = null;
		synchronized (lock) {
			samples.add(gs);

			if (samples.size() >= 10) {
				tmp = (ArrayList<float[]>)samples.clone();
				samples = new ArrayList<>(10);
			}
		}

		if (tmp != null) {
			detectAngle(tmp);
		}
	}

	/**
	 * Runs the angle check on a batch of accelerometer samples in a background
	 * task and invokes a callback when the result changes. Sequential.
	 *
	 * @param samples
	 *            3 axis motion data
	 */
	private void detectAngle(final ArrayList<float[]> samples) {
		// The single worker thread keeps the state updates sequential
		if (executor != null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Log.d("", "Detecting angle...");

					// Compute limited result
					int numFit = 0;
					for (int i = 0; i < samples.size(); i++) {
						if (isPhoneAngled(samples.get(i))) {
							++numFit;
						}
					}

					AngleResult result = new AngleResult(false);

					// At least 3 fitting samples
					if (numFit >= 3) {
						result.detected = true;
					} else {
						result.detected = false;
					}
					if (callDetected != result.detected) {
						Log.d("", "Call angle " + result.detected);

						if (listener != null) {
							listener.onResult(result);
						}
					}
					// Change state, and detect call end
					callDetected = result.detected;
				}
			});
		}
	}

	/**
	 * Procedural algorithm to check if phone is near the ear.
	 *
	 * @param sample A sample of 3 axis acceleration in g.
	 * @return Whether phone is angled to a point of being plausible.
	 */
	private boolean isPhoneAngled(float[] sample) {
		// This check is in the direction of a head
		boolean yAngle = sample[1] > 0.4;
		boolean zAngle = sample[2] < 0.45 && sample[2] > -0.45;
		return yAngle && zAngle;
	}

	protected boolean tryStart() {
		if (gateListener != null && !started) {
			started = true;
			return gateListener.register(this);
		} else {
			return false;
		}
	}

	protected boolean tryStop() {
		started = false;
		if (gateListener != null) {
			return gateListener.unregister(this);
		}
		return true;
	}

	@Override
	public void onStateChanged(int callState) {
		if (callState == 1 || callState == 0) {
			tryStart();
		} else {
			tryStop();
		}
	}
}
