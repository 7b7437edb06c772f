package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Driver (firebase-jobdispatcher, not served here): the
 * back-end that runs scheduled jobs.
 */
public interface Driver {
	boolean isAvailable();

	/** @return A FirebaseJobDispatcher.SCHEDULE_RESULT_* code */
	int schedule(Job job);
}
