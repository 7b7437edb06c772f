package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's RetryStrategy (firebase-jobdispatcher, not served here):
 * how long to wait before a job that asked to be rescheduled runs again.
 */
public final class RetryStrategy {
	public static final int RETRY_POLICY_EXPONENTIAL = 1;
	public static final int RETRY_POLICY_LINEAR = 2;

	/** Doubling waits from 30 s up to one hour. */
	public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
	/** Growing waits of 30 s more each time, up to one hour. */
	public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

	private final int policy;
	private final int initialBackoffSeconds;
	private final int maximumBackoffSeconds;

	RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
		if (policy != RETRY_POLICY_EXPONENTIAL && policy != RETRY_POLICY_LINEAR) {
			throw new IllegalArgumentException("Unknown retry policy " + policy);
		}
		if (initialBackoffSeconds <= 0 || maximumBackoffSeconds < initialBackoffSeconds) {
			throw new IllegalArgumentException("Invalid backoff " + initialBackoffSeconds + ".." + maximumBackoffSeconds);
		}
		this.policy = policy;
		this.initialBackoffSeconds = initialBackoffSeconds;
		this.maximumBackoffSeconds = maximumBackoffSeconds;
	}

	public int getPolicy() {
		return policy;
	}

	public int getInitialBackoff() {
		return initialBackoffSeconds;
	}

	public int getMaximumBackoff() {
		return maximumBackoffSeconds;
	}

	/** @return The wait in milliseconds before the given retry (1 for the first) */
	long backoffMillis(int attempt) {
		long seconds;
		if (policy == RETRY_POLICY_EXPONENTIAL) {
			seconds = (long) initialBackoffSeconds << Math.min(Math.max(attempt - 1, 0), 20);
		} else {
			seconds = (long) initialBackoffSeconds * Math.max(attempt, 1);
		}
		return Math.min(seconds, maximumBackoffSeconds) * 1000L;
	}
}
