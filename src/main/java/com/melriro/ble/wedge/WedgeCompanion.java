/*
 * Holds one shared Instance, exposed as DEFAULT; its private constructor allows no other.
 */
package com.melriro.ble.wedge;

public interface WedgeCompanion {
	public static final Instance DEFAULT = Instance.INSTANCE;

	final class Instance {
		static final Instance INSTANCE = new Instance();

		private Instance() {
		}
	}
}
