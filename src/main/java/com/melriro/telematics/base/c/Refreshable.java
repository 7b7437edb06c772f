/*
 * Anything whose content can be reloaded on request through refresh.
 */
package com.melriro.telematics.base.c;

public interface Refreshable {
	void refresh();
}
