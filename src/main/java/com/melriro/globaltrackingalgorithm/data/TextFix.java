/*
 * Fix that carries a free-text name together with a type and timestamp.
 */
package com.melriro.globaltrackingalgorithm.data;

public class TextFix extends AbstractFix {
	String text;

	public TextFix(int type, String text2, long timestamp) {
		text = text2;
		this.type = type;
		this.timestamp = timestamp;
	}

	/**
	 * Leaves text null, so getName returns null and toString ends in "null".
	 */
	public TextFix(int type, long timestamp) {
		this.type = type;
		this.timestamp = timestamp;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public String getName() {
		return text;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public String toString() {
		// Example: type 5, timestamp 1000 and text "a" give "5,1000,a".
		return type + "," + timestamp + "," + text;
	}

}
