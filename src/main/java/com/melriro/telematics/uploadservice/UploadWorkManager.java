/*
 * Runs the same trip upload as UploadJob under WorkManager. doWork checks the login ticket, may
 * send an activation request, then drives a SimpleUploader over the "DIR" directory and blocks on
 * a latch until the uploader reports the end of its batch. WorkLauncher enqueues a tagged one-time
 * request with a 30-second delay, cancelling earlier ones, and the worker reenqueues itself
 * through it when files remain. Result.retry is returned for an empty ticket or an interrupted
 * wait, so WorkManager's exponential backoff reruns the work.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.device.DeviceUtils;
import app.text.log.Logger;
import app.upload.UploadHandlerFactory;
import app.upload.UploadParams;
import app.upload.UploadQueue;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.data.activation.request.ActivationRequestBuilder;
import com.melriro.telematics.data.activation.request.ActivationType;
import com.melriro.telematics.data.device.DevicePreferences;
import com.melriro.telematics.utils.DebugLog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

/**
 * WorkManager worker that uploads the files in the "DIR" directory and, while files are left
 * after a batch, enqueues the next run itself.
 */
public final class UploadWorkManager extends Worker {
    public static final WorkLauncher Companion = new WorkLauncher();
    private SimpleUploader simpleUploader;

    public UploadWorkManager(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        AppConfig config = AppConfig.getInstance(context);
        String uploadUrl = config.getUploadUrl();
        String tgt = GrantingTicketManager.getTGTid(context);
        // An empty or blank ticket gives retry. With the 30-second exponential backoff set in
        // WorkLauncher, the reruns come after about 30, 60 and then 120 seconds.
        if (!(tgt.length() == 0) && !StringsKt.isBlank(tgt)) {
            UploadParams params = new UploadParams(tgt, DeviceUtils.getDeviceId(context),
                    DevicePreferences.getAccountId(context), uploadUrl);
            UploadQueue uploadQueue = new UploadQueue(context, new UploadHandlerFactory(), params);
            if (!DevicePreferences.isUploadingDevice(context)) {
                AppConfig appConfig = AppConfig.getInstance(context);
                if (appConfig.shouldActivateForDataCollection()) {
                    ActivationRequestBuilder requestBuilder = new ActivationRequestBuilder();
                    requestBuilder.setAccountId(DevicePreferences.getAccountId(context));
                    requestBuilder.setDeviceId(DeviceUtils.getDeviceId(context));
                    requestBuilder.build(getApplicationContext())
                            .send(getApplicationContext(), ActivationType.ACTIVATE_FOR_DATA_COLLECTION);
                }
            }
            String directory = getInputData().getString("DIR");
            // Without a "DIR" input there is no directory to upload, so the work fails instead of
            // retrying.
            if (directory != null) {
                File uploadDirectory = new File(getInputData().getString("DIR"));
                // The latch is counted down only from onFinished, which SimpleUploader calls when
                // its last pending file reports back or when the directory gave nothing to queue.
                final CountDownLatch finished = new CountDownLatch(1);
                simpleUploader = new SimpleUploader(context, uploadDirectory, uploadQueue,
                        new UploadProgressListener() {
                            @Override
                            public void onStarted() {
                                Logger.log("Upload job " + UploadWorkManager.this.getId() + " started");
                            }

                            @Override
                            public void onFinished(boolean filesRemaining) {
                                Logger.log("Upload job " + UploadWorkManager.this.getId() + " finished");
                                if (filesRemaining) {
                                    // A new run is enqueued only while files remain, as UploadJob
                                    // asks for a reschedule.
                                    Companion.schedule(context, directory);
                                }
                                finished.countDown();
                            }
                        });
                simpleUploader.startUpload();
                // The work ends when the uploader reports that it has finished.
                try {
                    finished.await();
                } catch (InterruptedException e) {
                    // An interrupted wait leaves the batch unconfirmed, so the work is retried.
                    return ListenableWorker.Result.retry();
                }
                return ListenableWorker.Result.success();
            }
            return ListenableWorker.Result.failure();
        }
        Logger.error("UploadWorkManager: ", getId().toString() + " retrying: TGT is EMPTY");
        DebugLog.getInstance(context).write("UploadWorkManager: " + getId() + " retrying: TGT is EMPTY");
        return ListenableWorker.Result.retry();
    }

    public static final class WorkLauncher {
        private WorkLauncher() {}

        private final void enqueue(Context context, String directory, long delaySeconds) {
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            // Battery and charging are explicitly not required; only a connected network of any
            // type is.
            constraintsBuilder.setRequiresBatteryNotLow(false);
            constraintsBuilder.setRequiresCharging(false);
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = constraintsBuilder.build();
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putString("DIR", directory);
            Data inputData = dataBuilder.build();
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UploadWorkManager.class)
                    .setConstraints(constraints)
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000L, TimeUnit.MILLISECONDS)
                    .addTag("upload")
                    .setInputData(inputData)
                    .build();
            // Cancelling by tag before enqueueing makes each schedule call replace the earlier
            // requests carrying the "upload" tag.
            WorkManager.getInstance(context).cancelAllWorkByTag("upload");
            WorkManager.getInstance(context).enqueue(workRequest);
        }

        public final void schedule(Context context, String directory) {
            // Each scheduled run waits 30 seconds before it may start. For example, a batch that
            // ends with files left starts the next run 30 seconds later, once a network is
            // connected.
            enqueue(context, directory, 30L);
        }
    }
}
