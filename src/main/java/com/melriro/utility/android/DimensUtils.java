/*
 * Converts dp to pixels with the display metrics density, rounding to the nearest pixel; for
 * example, 16 dp at density 2.0 gives 32.
 */
package com.melriro.utility.android;

import android.content.Context;
import android.util.TypedValue;

/** Conversions between density-independent and screen pixels. */
public final class DimensUtils {

	private DimensUtils() {
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
