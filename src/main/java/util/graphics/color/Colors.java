package util.graphics.color;

/**
 * Helpers for ARGB color ints.
 */
public final class Colors {

	private Colors() {
	}

	/**
	 * @param color An ARGB color
	 * @param alpha 0 (transparent) to 255 (opaque); values outside are clamped
	 * @return The color with its alpha replaced
	 */
	public static int setAlpha(int color, int alpha) {
		int a = Math.max(0, Math.min(255, alpha));
		return (color & 0x00ffffff) | (a << 24);
	}
}
