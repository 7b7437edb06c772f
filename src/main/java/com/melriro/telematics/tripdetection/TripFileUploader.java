/*
 * Moves finished trips into the upload pipeline. uploadTripFile writes the trip to a file on a new
 * background thread, waits, hands the file to the Uploader, then runs finishUpload. finishUpload
 * also sweeps leftover trip files from the files directory, schedules uploading and sends logs.
 * The LogUploader is configured once, with the same Uploader and the device id.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;

import app.device.DeviceUtils;
import app.text.log.Logger;

import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.melriro.globaltrackingalgorithm.persistance.TripPersistor;
import com.melriro.telematics.debug.DebugTools;
import com.melriro.telematics.uploadservice.LogUploader;
import com.melriro.telematics.uploadservice.Uploader;

public class TripFileUploader {

    private static final String TAG = "f";
    private final Uploader uploader;
    private final LogUploader logUploader;

    public TripFileUploader(Context context) {
        uploader = new Uploader(context, null);
        logUploader = new LogUploader();
        logUploader.configure(uploader, DeviceUtils.getDeviceId(context));
    }

    public int getPendingCount() {
        return uploader.getUploadCount();
    }

    public void finishUpload(Context context) {
        // trip files left in the files directory (a move that failed, a process that ended) go too
        uploader.uploadStuckTrips(context, context.getFilesDir());
        uploader.scheduleUpload();
        logUploader.uploadLogs(context);
    }

    protected void uploadTripFile(final Context context, final Trip trip) {
        // Each call starts its own thread, so trips finishing close together are written and
        // uploaded concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TripPersistor tripFile = new TripPersistor(context);
                try {
                    tripFile.open(trip.getName());
                    tripFile.writeTrip(trip);
                    tripFile.close();
                    // wait 4 seconds before uploading the written file
                    Thread.sleep(4000L);
                    // now that the file has been closed, upload it
                    uploader.uploadTripFile(tripFile, uploader.getDirectory());

                    finishUpload(context);
                } catch (Exception ex) {
                    Logger.logException(ex, TAG, "Upload trip file");
                    DebugTools.record(context, "Upload trip file", ex);

                }
            }
        }).start();
    }
}
