/*
 * Runs trip uploads as a Firebase JobDispatcher job. Launcher.schedule builds a one-shot job
 * carrying the upload directory under the "DIR" extra, and onStartJob turns it into a
 * SimpleUploader over a fresh UploadQueue. Before uploading, a device not yet marked as uploading
 * may send an activation request; this and the upload start run off the main thread through
 * doAsync. When the uploader reports the batch finished, jobFinished asks for a reschedule
 * whenever files remain, so the dispatcher's retry strategy brings the job back for the rest.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;
import android.os.Bundle;

import app.device.DeviceUtils;
import app.text.log.Logger;
import app.upload.UploadHandlerFactory;
import app.upload.UploadParams;
import app.upload.UploadQueue;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.data.activation.request.ActivationRequestBuilder;
import com.melriro.telematics.data.activation.request.ActivationType;
import com.melriro.telematics.data.device.DevicePreferences;
import com.melriro.telematics.utils.DebugLog;

import java.io.File;

import kotlin.Unit;
import kotlin.text.StringsKt;
import org.jetbrains.anko.AsyncKt;

public final class UploadJob extends JobService {
    public static final Launcher Companion = new Launcher();
    private static final String TAG = UploadJob.class.getSimpleName();
    private SimpleUploader simpleUploader;

    @Override
    public boolean onStartJob(JobParameters job) {
        Context context = getApplicationContext();
        AppConfig config = AppConfig.getInstance(context);
        String uploadUrl = config.getUploadUrl();
        String tgt = GrantingTicketManager.getTGTid(context);
        // An empty or blank ticket ends the job at once. Returning false tells the dispatcher that
        // no work is still in progress for it.
        if (!(tgt.length() == 0) && !StringsKt.isBlank(tgt)) {
            String deviceId = DeviceUtils.getDeviceId(context);
            String accountId = DevicePreferences.getAccountId(context);
            UploadParams params = new UploadParams(tgt, deviceId, accountId, uploadUrl);
            UploadHandlerFactory handlerFactory = new UploadHandlerFactory();
            UploadQueue uploadQueue = new UploadQueue(context, handlerFactory, params);
            Bundle extras = job.getExtras();
            if (extras != null) {
                // A missing "DIR" value becomes an empty path rather than stopping the job.
                String directory = extras.getString("DIR", "");
                File uploadDirectory = new File(directory);
                UploadProgressListener listener = new UploadProgressListener() {
                    @Override
                    public void onStarted() {
                        Logger.log("Upload job " + job.getTag() + " started");
                    }

                    @Override
                    public void onFinished(boolean filesRemaining) {
                        Logger.log("Upload job " + job.getTag() + " finished");
                        // The boolean is jobFinished's needsReschedule flag. It is true while
                        // files remain in the directory, so the job is run again under the
                        // exponential retry strategy set in Launcher.
                        UploadJob.this.jobFinished(job, filesRemaining);
                    }
                };
                simpleUploader = new SimpleUploader(context, uploadDirectory, uploadQueue, listener);
                // The activation request and the upload start run on a background thread because
                // onStartJob is called on the main thread. Returning true below keeps the job open
                // until jobFinished is called.
                AsyncKt.doAsync(this, null, receiver -> {
                    if (!DevicePreferences.isUploadingDevice(context)) {
                        AppConfig appConfig = AppConfig.getInstance(context);
                        if (appConfig.shouldActivateForDataCollection()) {
                            ActivationRequestBuilder requestBuilder = new ActivationRequestBuilder();
                            requestBuilder.setAccountId(DevicePreferences.getAccountId(context));
                            requestBuilder.setDeviceId(DeviceUtils.getDeviceId(context));
                            requestBuilder.build(getApplicationContext())
                                    .send(getApplicationContext(), ActivationType.ACTIVATE_FOR_DATA_COLLECTION);
                            // Records the device as uploading once the activation request has been
                            // handed to send.
                            DevicePreferences.setUploadingDevice(getApplicationContext(), true);
                        }
                    }
                    simpleUploader.startUpload();
                    return Unit.INSTANCE;
                });
                return true;
            }
            Logger.warn(TAG, "Uploader not started, upload directory not provided");
            return false;
        }
        Logger.error("UploadJob", job.getTag() + " retrying: TGT is EMPTY");
        DebugLog.getInstance(context).write("UploadJob: " + job.getTag() + " retrying: TGT is EMPTY");
        return false;
    }

    public static final void schedule(Context context, String directory) {
        Companion.schedule(context, directory);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to run the job again after it was stopped early.
        return true;
    }

    public static final class Launcher {
        private Launcher() {}

        public final void schedule(Context context, String directory) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Bundle bundle = new Bundle();
            bundle.putString("DIR", directory);
            Job.Builder builder = dispatcher.newJobBuilder();
            builder.setService(UploadJob.class);
            // The fixed tag together with replaceCurrent makes a new schedule call replace a job
            // already scheduled under that tag instead of adding a second.
            builder.setTag("tripupload-tag");
            builder.setRecurring(false);
            builder.setLifetime(1);
            builder.setReplaceCurrent(true);
            builder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
            builder.setExtras(bundle);
            // 1: unmetered network only, 2: any network
            if (new NetworkChecker(context).isWifiOnlyUploadEnabled()) {
                builder.setConstraints(1);
            } else {
                builder.setConstraints(2);
            }
            try {
                // mustSchedule throws when scheduling fails; the exception is printed and the job
                // is then not scheduled.
                dispatcher.mustSchedule(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
