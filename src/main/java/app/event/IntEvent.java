package app.event;

/**
 * An event whose payload is a single int, such as a call state or an audio route.
 */
public class IntEvent extends Event {
	public final int value;

	public IntEvent(int value, int type) {
		this.value = value;
		this.type = type;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
