/*
 * Carries only an integer result code; TripRecorder reports 1000 when a location permission is
 * missing.
 */
package com.melriro.globaltrackingalgorithm;

public class TripError
{
	public final int code;

	public TripError(int code)
	{
		this.code = code;
	}


}
