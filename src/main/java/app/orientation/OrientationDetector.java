package app.orientation;

import android.hardware.SensorManager;

import app.detect.Detector;
import app.event.IntEvent;
import app.sensor.ListenerRegistry;
import app.sensor.SampleListener;

/**
 * Tells from the gravity vector how the phone lies and reports each change of position as an
 * IntEvent of type 3: 0 tilted, 1 face up, 2 face down, 3 portrait, 4 upside down, 5 landscape
 * left, 6 landscape right.
 */
public class OrientationDetector extends Detector implements SampleListener {
	public static final int TILTED = 0;
	public static final int FACE_UP = 1;
	public static final int FACE_DOWN = 2;
	public static final int PORTRAIT = 3;
	public static final int UPSIDE_DOWN = 4;
	public static final int LANDSCAPE_LEFT = 5;
	public static final int LANDSCAPE_RIGHT = 6;

	/** Share of 1 g an axis must carry for the phone to count as lying along it (about 35 degrees) */
	private static final float AXIS_THRESHOLD = 0.82f;

	private final ListenerRegistry source;
	private int lastOrientation = -1;

	public OrientationDetector(ListenerRegistry source) {
		this.source = source;
	}

	@Override
	public boolean start() {
		lastOrientation = -1;
		return source != null && source.register(this);
	}

	@Override
	public boolean stop() {
		return source == null || source.unregister(this);
	}

	@Override
	public void onSample(float[] sample) {
		int orientation = classify(
				sample[0] / SensorManager.GRAVITY_EARTH,
				sample[1] / SensorManager.GRAVITY_EARTH,
				sample[2] / SensorManager.GRAVITY_EARTH);
		if (orientation != lastOrientation) {
			lastOrientation = orientation;
			if (listener != null) {
				listener.onResult(new IntEvent(orientation, 3));
			}
		}
	}

	/**
	 * @param x, y, z Gravity in g
	 */
	static int classify(float x, float y, float z) {
		if (z >= AXIS_THRESHOLD) return FACE_UP;
		if (z <= -AXIS_THRESHOLD) return FACE_DOWN;
		if (y >= AXIS_THRESHOLD) return PORTRAIT;
		if (y <= -AXIS_THRESHOLD) return UPSIDE_DOWN;
		if (x >= AXIS_THRESHOLD) return LANDSCAPE_LEFT;
		if (x <= -AXIS_THRESHOLD) return LANDSCAPE_RIGHT;
		return TILTED;
	}
}
