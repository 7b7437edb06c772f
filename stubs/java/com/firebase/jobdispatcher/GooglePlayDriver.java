package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (firebase-jobdispatcher, not served
 * here). Jobs are kept in this process and run through a main-thread Handler: when a job is due
 * and its network constraint is met, its JobService is started with an explicit intent. Jobs do
 * not outlive the process.
 */
public final class GooglePlayDriver implements Driver {
	private static final String TAG = "GooglePlayDriver";
	static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
	/** Wait before a job whose network constraint is not met is checked again */
	private static final long CONSTRAINT_RECHECK_MS = 30_000L;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** Jobs waiting to run, by tag */
	private static final Map<String, Runnable> pending = new HashMap<>();
	/** Jobs handed to their service and not yet taken, by tag */
	private static final Map<String, Job> dispatched = new HashMap<>();

	private final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public int schedule(Job job) {
		synchronized (pending) {
			if (pending.containsKey(job.getTag()) && !job.shouldReplaceCurrent()) {
				// The waiting job with this tag stays
				return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
			}
		}
		post(context, job, 0L);
		return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
	}

	/** Runs the job again after its retry strategy's wait. */
	static void reschedule(Context context, Job job) {
		job.attempts++;
		post(context.getApplicationContext(), job, job.getRetryStrategy().backoffMillis(job.attempts));
	}

	/** @return The job handed to a service under this tag, or null */
	static Job take(String tag) {
		synchronized (pending) {
			return tag != null ? dispatched.remove(tag) : null;
		}
	}

	private static void post(final Context context, final Job job, long delayMillis) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					if (pending.get(job.getTag()) != this) {
						return;
					}
					if (!constraintsMet(context, job)) {
						handler.postDelayed(this, CONSTRAINT_RECHECK_MS);
						return;
					}
					pending.remove(job.getTag());
					dispatched.put(job.getTag(), job);
				}
				Intent intent = new Intent(context, job.getService());
				intent.setAction(JobService.ACTION_EXECUTE);
				intent.putExtra(EXTRA_TAG, job.getTag());
				try {
					context.startService(intent);
				} catch (RuntimeException e) {
					Log.e(TAG, "Cannot start " + job.getService().getName(), e);
					take(job.getTag());
					reschedule(context, job);
				}
			}
		};
		synchronized (pending) {
			Runnable previous = pending.put(job.getTag(), run);
			if (previous != null) {
				handler.removeCallbacks(previous);
			}
		}
		handler.postDelayed(run, delayMillis);
	}

	private static boolean constraintsMet(Context context, Job job) {
		boolean anyNetwork = false;
		boolean unmetered = false;
		for (int c : job.getConstraints()) {
			if (c == 1) unmetered = true;
			if (c == 2) anyNetwork = true;
		}
		if (!anyNetwork && !unmetered) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return false;
		}
		return !unmetered || !cm.isActiveNetworkMetered();
	}
}
