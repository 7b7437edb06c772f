package app.event;

/**
 * A detector result: a type code and the wall-clock time it was made at. Subclasses give the
 * payload through toString().
 */
public class Event {
	/** Type code of the result, set by the subclass. */
	protected int type;
	/** Creation time in milliseconds since the epoch. */
	public long timestamp;

	public Event() {
		this.timestamp = System.currentTimeMillis();
	}

	public int getType() {
		return type;
	}
}
