package com.melriro.globaltrackingalgorithm.time;

/**
 * Abstracts the system clock.
 * 
 */
public interface Clock2 {

	long currentTimeMillis();
	
	/**
	 * Separate from currentTimeMillis; values from the two methods must not be compared or mixed.
	 */
	long elapsedRealtime();
}
