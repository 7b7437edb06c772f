package app.sensor;

import app.detect.Detector;
import app.event.Event;

import java.util.Locale;

/**
 * Passes every raw sample of a source on to the detector listener, so the samples are written
 * with the other detector results.
 */
public class SampleForwarder extends Detector implements SampleListener {
	private final ListenerRegistry source;

	public SampleForwarder(ListenerRegistry source) {
		this.source = source;
	}

	@Override
	public boolean start() {
		return source != null && source.register(this);
	}

	@Override
	public boolean stop() {
		return source == null || source.unregister(this);
	}

	@Override
	public void onSample(float[] sample) {
		if (listener != null) {
			listener.onResult(new SampleEvent(sample));
		}
	}

	/** A raw sample, written as "x,y,z". */
	public static class SampleEvent extends Event {
		public final float[] values;

		public SampleEvent(float[] values) {
			this.values = values;
			this.type = 7;
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "%.3f,%.3f,%.3f", values[0], values[1], values[2]);
		}
	}
}
