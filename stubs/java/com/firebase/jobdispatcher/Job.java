package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's Job (firebase-jobdispatcher, not served here): a unit of
 * work for a JobService, made through {@link Builder}.
 */
public final class Job implements JobParameters {
	private final Class<? extends JobService> service;
	private final String tag;
	private final Bundle extras;
	private final RetryStrategy retryStrategy;
	private final int[] constraints;
	private final int lifetime;
	private final boolean recurring;
	private final boolean replaceCurrent;
	/** Number of runs that asked to be rescheduled so far */
	int attempts;

	private Job(Builder b) {
		service = b.service;
		tag = b.tag;
		extras = b.extras;
		retryStrategy = b.retryStrategy != null ? b.retryStrategy : RetryStrategy.DEFAULT_EXPONENTIAL;
		constraints = b.constraints != null ? b.constraints : new int[0];
		lifetime = b.lifetime;
		recurring = b.recurring;
		replaceCurrent = b.replaceCurrent;
	}

	public Class<? extends JobService> getService() {
		return service;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public Bundle getExtras() {
		return extras;
	}

	public RetryStrategy getRetryStrategy() {
		return retryStrategy;
	}

	/** Codes: 1 unmetered network only, 2 any network */
	public int[] getConstraints() {
		return constraints;
	}

	public int getLifetime() {
		return lifetime;
	}

	public boolean isRecurring() {
		return recurring;
	}

	public boolean shouldReplaceCurrent() {
		return replaceCurrent;
	}

	public static final class Builder {
		private Class<? extends JobService> service;
		private String tag;
		private Bundle extras;
		private RetryStrategy retryStrategy;
		private int[] constraints;
		private int lifetime = 1;
		private boolean recurring;
		private boolean replaceCurrent;

		Builder() {
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras;
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			this.retryStrategy = retryStrategy;
			return this;
		}

		public Builder setConstraints(int... constraints) {
			this.constraints = constraints;
			return this;
		}

		/** Kept only: jobs of this stand-in live as long as the process. */
		public Builder setLifetime(int lifetime) {
			this.lifetime = lifetime;
			return this;
		}

		/** Kept only: jobs of this stand-in run once (plus retries). */
		public Builder setRecurring(boolean recurring) {
			this.recurring = recurring;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			this.replaceCurrent = replaceCurrent;
			return this;
		}

		public Job build() {
			if (service == null) {
				throw new IllegalArgumentException("Job has no service");
			}
			if (tag == null || tag.isEmpty()) {
				throw new IllegalArgumentException("Job has no tag");
			}
			return new Job(this);
		}
	}
}
