/*
 * IntEvent carrying an audio route code, with its second argument fixed at 2.
 */
package com.melriro.distracteddriverrecognition.audio;

import app.event.IntEvent;

public class AudioRouteEvent extends IntEvent {
    public AudioRouteEvent(int route) {
        super(route, 2);
    }
}
