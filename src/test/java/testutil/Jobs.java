package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The system's part for jobs queued with JobScheduler, which Robolectric only records: binds the
 * job's service and starts the job through its binder, handing out its work item until done.
 */
public final class Jobs {
    private Jobs() {
    }

    /** Runs the job of the given service once it is queued (returns false when none is, or it never ends). */
    public static boolean run(Context context, Class<? extends Service> type) throws Exception {
        return run(context, type, job -> true);
    }

    /** Runs the queued job of the given service that passes the test. */
    public static boolean run(Context context, Class<? extends Service> type, Predicate<JobInfo> which) throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo[] job = new JobInfo[1];
        LocalHttp.await(() -> (job[0] = pending(scheduler, type, which)) != null);
        if (job[0] == null) return false;
        scheduler.cancel(job[0].getId());
        Service service = Robolectric.buildService(type).create().get();
        Callback callback = new Callback();
        JobParameters params = new JobParameters(callback, null, job[0].getId(), job[0].getExtras(),
                job[0].getTransientExtras(), null, 0, false, false, false, null, null, null);
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(params);
        // A JobService reports its end to Robolectric's shadow, a JobIntentService through the callback.
        BooleanSupplier ended = () -> callback.done
                || service instanceof JobService && shadowOf((JobService) service).getIsJobFinished();
        LocalHttp.await(ended);
        return ended.getAsBoolean();
    }

    private static JobInfo pending(JobScheduler scheduler, Class<? extends Service> type, Predicate<JobInfo> which) {
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(type.getName()) && which.test(job)) return job;
        }
        return null;
    }

    private static final class Callback extends IJobCallback.Stub {
        private boolean handedOut;
        volatile boolean done;

        @Override public synchronized JobWorkItem dequeueWork(int jobId) {
            if (handedOut) {
                done = true;
                return null;
            }
            handedOut = true;
            return new JobWorkItem(new Intent());
        }
        @Override public boolean completeWork(int jobId, int workId) { return true; }
        @Override public void jobFinished(int jobId, boolean reschedule) { done = true; }
        @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
        @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
        @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
        @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
        @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        @Override public void setNotification(int jobId, int id, Notification notification, int policy) { }
    }
}
