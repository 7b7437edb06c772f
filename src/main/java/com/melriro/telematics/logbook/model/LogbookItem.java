/*
 * The shared base for logbook rows; each subclass sets type to its own code (0 header, 1 trip, 2
 * invite, 4 progress).
 */
package com.melriro.telematics.logbook.model;

public abstract class LogbookItem {

	protected int type;

	public int getType() {
		return type;
	}

}
