package app.detect;

/**
 * Base class for detectors that report their results to a listener.
 */

public abstract class Detector {
	protected DetectorListener listener;

	/**
	 * @return Success of action
	 */
	public abstract boolean start();

	/**
	 * @return Success of action
	 */
	public abstract boolean stop();

	public void setListener(DetectorListener listener) {
		this.listener = listener;
	}
}
