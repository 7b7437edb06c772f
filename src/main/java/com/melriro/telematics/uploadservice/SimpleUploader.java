/*
 * Uploads every file in one directory through an UploadQueue and reports the batch's start and end
 * to an UploadProgressListener. startUpload sets a synchronized uploading flag so that one batch
 * runs at a time. queueDirectory then lists the directory through TripFileManager, enqueueing each
 * file and recording its path in pendingFiles before starting the queue. The queue calls
 * onUploadFinished for each file: a success deletes the file and a failure may trigger account
 * handling. When pendingFiles empties, the flag is cleared and the listener learns whether files
 * still remain in the directory.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import app.text.log.Logger;
import app.upload.UploadListener;
import app.upload.UploadQueue;
import app.upload.UploadStatus;
import app.upload.handler.ZippedFile;

import com.melriro.telematics.data.device.DevicePreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SimpleUploader implements UploadListener {
    private boolean uploading;
    private final List<String> pendingFiles;
    private UploadQueue uploader;
    private Context context;
    private UploadProgressListener listener;
    private File uploadDirectory;

    public SimpleUploader(Context context, File uploadDirectory, UploadQueue uploader,
            UploadProgressListener listener) {
        pendingFiles = new ArrayList<>();
        this.uploader = uploader;
        this.context = context;
        // Registering here routes the queue's per-file callbacks to onUploadStarted and
        // onUploadFinished below.
        uploader.setListener(this);
        this.listener = listener;
        this.uploadDirectory = uploadDirectory;
    }

    private final int countFiles() {
        File directory = uploadDirectory;
        File[] files;
        if (directory != null) {
            files = directory.listFiles();
        } else {
            files = null;
        }
        // A missing directory or a failed listing counts as zero files.
        return files != null && files.length != 0 ? files.length : 0;
    }

    private final void deleteFile(File file) {
        Logger.info("SimpleUploader", "Deleting " + file.getName());
        TripFileManager.getInstance().deleteFile(file);
    }

    /**
     * Only status code 3 reaches here, and the HTTP status decides what happens. 407 clears the
     * uploading-device setting, 410 deletes all trips in the upload directory, and any other code
     * is only logged. For codes other than 410 the failed file stays for a later batch.
     */
    private final void handleUploadError(ZippedFile fileHandler, UploadStatus result) {
        int errorCode = result.httpStatus;
        if (errorCode != 407) {
            if (errorCode != 410) {
                Logger.info("SimpleUploader", "File upload failed with " + result.httpStatus);
            } else {
                Logger.info("SimpleUploader", "File upload failed with error 410, deactivated user");
                TripFileManager.getInstance().deleteAllTrips(uploadDirectory);
            }
        } else {
            Logger.info("SimpleUploader",
                    "File upload failed with error 407, not an uploading device... Now deleting all trips");
            DevicePreferences.setUploadingDevice(context, false);
        }
    }

    @Override
    public void onUploadFinished(ZippedFile fileHandler, UploadStatus result) {
        Logger.debug("SimpleUploader", "File uploaded with " + result.code);
        int status = result.code;
        // Codes other than 0 and 3 neither delete the file nor run error handling, so the file
        // stays in the directory.
        if (status != 0) {
            if (status == 3) {
                handleUploadError(fileHandler, result);
            }
        } else {
            Logger.debug("SimpleUploader", "File uploaded successfully, deleting file " + fileHandler.getFilePath());
            deleteFile(new File(fileHandler.getFilePath()));
        }
        // Every callback removes its path whatever the outcome, so the batch ends once each queued
        // file has reported back.
        pendingFiles.remove(fileHandler.getFilePath());
        if (pendingFiles.size() == 0) {
            synchronized (this) {
                uploading = false;
            }
            // The end report says whether files are still in the directory. Example: three files
            // are queued, two succeed and one fails with code 3 and HTTP 500; one file remains, so
            // onFinished(true) is sent.
            if (countFiles() > 0) {
                if (listener != null) {
                    listener.onFinished(true);
                }
            } else {
                if (listener != null) {
                    listener.onFinished(false);
                }
            }
        }
    }

    @Override
    public void onUploadStarted(ZippedFile filePath) {
        if (listener != null) {
            listener.onStarted();
        }
    }

    public final List<String> getPendingFiles() {
        return pendingFiles;
    }

    public final void startUpload() {
        // When Wi-Fi-only upload is on, the directory is queued only while the snapshot shows
        // Wi-Fi.
        synchronized (this) {
            if (!uploading) {
                uploading = true;
                NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.isWifiOnlyUploadEnabled()) {
                    Logger.debug("SimpleUploader", "App is set to upload only on WIFI");
                    if (networkChecker.isUploadAllowed()) {
                        Logger.info("SimpleUploader", "Start Uploading");
                        queueDirectory(uploadDirectory);
                    }
                } else {
                    Logger.info("SimpleUploader", "Start Uploading");
                    queueDirectory(uploadDirectory);
                }
            }
        }
    }

    public final void queueDirectory(File directory) {
        TripFileManager.getInstance().processDirectory(context, directory, new TripFileManager.FileProcessor() {
            @Override
            public void processFile(Context context, File file) {
                Logger.debug("SimpleUploader",
                        "Size: " + file.length() + "\nAdding file for upload " + file.getAbsolutePath());
                uploader.enqueue(file.getAbsolutePath());
                List<String> list = getPendingFiles();
                String absolutePath = file.getAbsolutePath();
                list.add(absolutePath);
            }

            @Override
            public void onProcessingComplete(Context context) {
                // An empty directory queues nothing and no upload would report back, so the
                // batch ends here.
                if (getPendingFiles().isEmpty()) {
                    synchronized (SimpleUploader.this) {
                        uploading = false;
                    }
                    if (listener != null) {
                        listener.onFinished(countFiles() > 0);
                    }
                    return;
                }
                uploader.start();
            }

            @Override
            public File[] filterFiles(Context context, File[] files) {
                return files;
            }
        });
    }
}
