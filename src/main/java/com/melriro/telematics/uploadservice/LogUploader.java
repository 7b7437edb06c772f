/*
 * Gathers the device's debug logs and tracks their upload. initialize or configure sets the name
 * prefix and the destination Uploader, and uploadLogs walks the logs folder on a new thread with a
 * LogFileMover. The UploadListener callbacks count started and finished uploads against the total
 * that LogFileMover set. The optional UploadCallback hears onStarted on the first start and
 * onFinished when the finished count reaches that total.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import app.device.DeviceUtils;
import app.upload.UploadListener;
import app.upload.UploadStatus;
import app.upload.handler.ZippedFile;

import shared.tools.log.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * LogUploader works in the following way:
 *
 * 1. A thread is started to rename old log files so they can be moved
 * 2. all log files but the newest one are moved to the upload directory
 */
public class LogUploader implements UploadListener {
    static final String TAG = "e";
    String prefix;
    Uploader destination;
    private UploadCallback listener;
    int expectedCount = 0;
    int startedCount = 0;
    int finishedCount = 0;

    /**
     * Reads two name forms. When the part after the first dot is not "log", that part is parsed
     * with the "yyyy-MM-dd_HH-mm-ss" pattern. Otherwise the text between the first and second
     * underscore of the part before the dot is read as milliseconds, so "dev_1500_debug.log" gives
     * 1500. A name without a dot, or any parse failure, returns the current time, so such a file
     * sorts as the newest.
     */
    final long parseTimestamp(String fileName) {
        String[] parts = fileName.split("\\.");
        try {
            if (!parts[1].equalsIgnoreCase("log")) {
                return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(parts[1]).getTime();
            }
            return Long.parseLong(parts[0].split("_")[1]);
        } catch (Exception e) {
            AppLogger.error(e, "Parse file name");
            return System.currentTimeMillis();
        }
    }

    @Override
    public void onUploadFinished(ZippedFile fileHandler, UploadStatus result) {
        // The pre-increment makes the callback fire when the count equals expectedCount: with
        // expectedCount 2 it fires on the second finish, and later finishes pass it by.
        if (++finishedCount == expectedCount && listener != null) {
            AppLogger.debug("Files uploading finished");
            listener.onFinished();
        }
    }

    @Override
    public void onUploadStarted(ZippedFile fileHandler) {
        // The count rises even when no listener is set, so a listener attached after the first
        // start never gets onStarted for that batch.
        int started = ++startedCount;
        if (listener == null) {
            return;
        }
        if (started == 1) {
            AppLogger.debug("Files uploading started");
            listener.onStarted();
        }
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    public void initialize(Context context) {
        prefix = DeviceUtils.getDeviceId(context);
        new NetworkChecker(context);
        String uploadPath = context.getCacheDir().getAbsolutePath() + "/to_be_uploaded";
        destination = new Uploader(context, uploadPath);
    }

    public void configure(Uploader destination, String prefix) {
        this.destination = destination;
        this.prefix = prefix;
    }

    public void uploadLogs(Context context) {
        new Thread(() -> {
            File logDirectory = new File(context.getFilesDir(), "/logs/");
            TripFileManager.getInstance().processDirectory(context, logDirectory, new LogFileMover(this));
        }).start();
    }

    public interface UploadCallback {
        void onStarted();

        void onFinished();
    }
}
