package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (firebase-jobdispatcher, not served
 * here): builds jobs and hands them to its driver.
 */
public final class FirebaseJobDispatcher {
	public static final int SCHEDULE_RESULT_SUCCESS = 0;
	public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
	public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;

	private final Driver driver;

	public FirebaseJobDispatcher(Driver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	/**
	 * @param policy RetryStrategy.RETRY_POLICY_EXPONENTIAL or RETRY_POLICY_LINEAR
	 * @param initialBackoff Seconds before the first retry
	 * @param maximumBackoff Longest wait in seconds
	 */
	public RetryStrategy newRetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
		return new RetryStrategy(policy, initialBackoff, maximumBackoff);
	}

	public int schedule(Job job) {
		if (driver == null || !driver.isAvailable()) {
			return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
		}
		return driver.schedule(job);
	}

	/** Like schedule, but throws when the job could not be scheduled. */
	public void mustSchedule(Job job) {
		int result = schedule(job);
		if (result != SCHEDULE_RESULT_SUCCESS) {
			throw new ScheduleFailedException("Scheduling failed with result " + result);
		}
	}

	public static final class ScheduleFailedException extends RuntimeException {
		public ScheduleFailedException(String message) {
			super(message);
		}
	}
}
