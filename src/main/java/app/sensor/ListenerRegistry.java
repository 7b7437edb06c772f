package app.sensor;

/**
 * A sample source that listeners join and leave.
 */
public interface ListenerRegistry {
	/**
	 * @return Whether the listener now receives samples
	 */
	boolean register(SampleListener listener);

	/**
	 * @return Whether the listener was registered
	 */
	boolean unregister(SampleListener listener);
}
