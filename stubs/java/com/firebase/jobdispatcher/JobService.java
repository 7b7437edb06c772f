package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase JobDispatcher's JobService (firebase-jobdispatcher, not served here). A
 * started Service that runs the jobs GooglePlayDriver hands it: onStartJob returns true while work
 * goes on elsewhere, which ends with jobFinished. The service stops itself when no job is left.
 * Subclasses must be declared as services in the manifest.
 */
public abstract class JobService extends Service {
	public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

	/** Jobs started and not yet finished, by tag */
	private final Map<String, Job> running = new HashMap<>();

	/**
	 * @return Whether work goes on after this call; if so, jobFinished must be called
	 */
	public abstract boolean onStartJob(JobParameters job);

	/**
	 * Called when the service goes away before the job finished.
	 *
	 * @return Whether the job should run again
	 */
	public abstract boolean onStopJob(JobParameters job);

	/**
	 * Ends a job that onStartJob left running. May be called from any thread.
	 */
	public final void jobFinished(JobParameters job, boolean needsReschedule) {
		Job finished;
		boolean idle;
		synchronized (running) {
			finished = running.remove(job.getTag());
			idle = running.isEmpty();
		}
		if (finished != null && needsReschedule) {
			GooglePlayDriver.reschedule(this, finished);
		}
		if (idle) {
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Job job = intent != null ? GooglePlayDriver.take(intent.getStringExtra(GooglePlayDriver.EXTRA_TAG)) : null;
		if (job == null) {
			synchronized (running) {
				if (running.isEmpty()) {
					stopSelf(startId);
				}
			}
			return START_NOT_STICKY;
		}
		synchronized (running) {
			running.put(job.getTag(), job);
		}
		if (!onStartJob(job)) {
			jobFinished(job, false);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Map<String, Job> left;
		synchronized (running) {
			left = new HashMap<>(running);
			running.clear();
		}
		for (Job job : left.values()) {
			if (onStopJob(job)) {
				GooglePlayDriver.reschedule(this, job);
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
