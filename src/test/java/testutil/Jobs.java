package testutil;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * The system's part for jobs queued with JobScheduler, which Robolectric only records: binds the
 * job's service and starts the job through its binder, handing out its work item until done.
 */
public final class Jobs {
    private Jobs() {
    }

    /** Runs the pending job of the given service (returns false when none is queued). */
    public static boolean run(Context context, Class<? extends Service> type) throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.getService().getClassName().equals(type.getName())) continue;
            scheduler.cancel(job.getId());
            Service service = Robolectric.buildService(type).create().get();
            Callback callback = new Callback();
            JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null);
            IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(params);
            LocalHttp.await(() -> callback.done);
            return callback.done;
        }
        return false;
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
