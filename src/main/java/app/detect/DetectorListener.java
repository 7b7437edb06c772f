/*
 * Callback through which a detector hands over each result as an Event.
 */
package app.detect;

import app.event.Event;

public interface DetectorListener {
	void onResult(Event event);
}
