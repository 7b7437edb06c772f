package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters (firebase-jobdispatcher, not served here):
 * what a running job is told about itself.
 */
public interface JobParameters {
	String getTag();

	Bundle getExtras();
}
