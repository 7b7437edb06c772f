/*
 * Fix built from an array of numbers, whose name is the values joined by commas at three decimals.
 */
package com.melriro.globaltrackingalgorithm.data;

import java.util.Locale;

public class ArrayFix extends AbstractFix {

	protected final double[] values;

	public ArrayFix(double[] values2, int type2, long timestamp2) {
		// The array is cloned, so later changes to the caller's array do not alter this fix.
		values = values2.clone();
		type = type2;
		timestamp = timestamp2;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public String getName() {
		if (this.values == null || this.values.length <= 0) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.values.length; i++) {
			// Locale.US keeps a dot as the decimal separator, e.g. {1.5, 2} gives "1.500,2.000";
			// an empty array gives a null name.
			sb.append(String.format(Locale.US, "%.3f", this.values[i]));
			if (i < (this.values.length - 1)) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

}
