/*
 * A loading row in the logbook list, with type code 4, that carries an offset and a limit (default
 * 40). getBoundedOffset caps the offset at the limit; for example, offset 55 with limit 40 gives
 * 40.
 */
package com.melriro.telematics.logbook.model;

public class ProgressItem extends LogbookItem {

	private int offset = 0;

	private int limit = 40;

	public ProgressItem() {
		type = 4;
	}

	public int getBoundedOffset() {
		return offset > limit ? limit : offset;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() { return offset; }

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOffset(int offset) { this.offset = offset; }

	public void setLoading(boolean loading) {
	}

}
