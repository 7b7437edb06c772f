/*
 * Event holding one call-angle flag, with type always 0 and toString giving "1" or "0".
 */
package app.detect.angle;

import app.event.Event;

import java.util.Locale;

@Deprecated
public class AngleResult extends Event {
	public boolean detected;
	public AngleResult(boolean isCall) {
		detected = isCall;
		type = 0;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%d", detected ? 1 : 0);
	}
}
