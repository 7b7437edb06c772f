/*
 * Shared base for fixes: holds the numeric type and timestamp that subclasses set and report
 * through ProviderData.
 */
package com.melriro.globaltrackingalgorithm.data;

import com.melriro.globaltrackingalgorithm.provider.ProviderData;

abstract class AbstractFix implements ProviderData {
	protected int type;
	protected long timestamp;

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
