/*
 * Owns the directory that trip files are moved into before upload. It moves single trips, and
 * leftover files ending in _3.csv, there through TripFileManager, and asks UploadJob to schedule
 * an upload for that directory. Failed moves are printed and reported as an analytics event rather
 * than thrown to the caller.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.persistance.TripPersistor;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.tracking.AnalyticsSink;

import app.text.TextUtils2;
import app.text.log.Logger;

import java.io.File;

public class Uploader
{
    private Context appContext;
    private File directory;

    public Uploader(Context context, String path)
    {
        this.appContext = context.getApplicationContext();
        // A blank path selects the to_be_uploaded folder under the app cache directory; any other
        // value is used as given.
        directory = TextUtils2.isBlank(path) ? getUploadDirectory(context)
                                                    : new File(path);
        if (!directory.exists())
        {
            // mkdir creates only the last path element, so the parent must already exist.
            directory.mkdir();
        }
    }

    public static File getUploadDirectory(Context context)
    {
        return new File(context.getCacheDir(), "/to_be_uploaded");
    }

    private void notifyMoveFailure()
    {
        AnalyticsSink analytics = AnalyticsFactory.createAnalytics(appContext);
        if (analytics != null)
        {
            analytics.logEvent("Uploader failed to move files");
        }
    }

    public int getUploadCount()
    {
        int count = 0;
        // Every entry is counted, directories included; a missing directory makes listFiles return
        // null, which gives a count of 0.
        File[] filesToUpload = directory.listFiles();
        if (filesToUpload != null && filesToUpload.length > 0)
        {
            count = filesToUpload.length;
        }
        return count;
    }

    public File getDirectory()
    {
        return directory;
    }

    public void uploadTripFile(TripPersistor tripPersistor, File directory)
    {
        try
        {
            // The move targets the directory argument, which hides the field of the same name, so
            // the directory chosen in the constructor is used only if the caller passes it here.
            TripFileManager.getInstance().moveFile(tripPersistor.getFilePath(), directory);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyMoveFailure();
        }
    }

    public void scheduleUpload()
    {
        UploadJob.schedule(appContext, directory.getAbsolutePath());
    }

    public void uploadStuckTrips(Context context, File appDir)
    {
        if ((appDir.listFiles()) != null)
        {
            File[] stuckFiles = appDir.listFiles();
            boolean uploadStuck = false;
            for (File file : stuckFiles)
            {

                // Files in appDir ending in _3.csv are treated as trips still waiting to be moved.
                // They go to the default cache upload directory, not to a custom path given to the
                // constructor.
                if (file.getName().endsWith("_3.csv"))
                {
                    Logger.info("Found a stuck trip, trying to move to upload directory");
                    try
                    {
                        TripFileManager.getInstance().moveFile(file.getAbsolutePath(), getUploadDirectory(context));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        notifyMoveFailure();
                    }
                    // Set even when the move failed, so any matching file leads to exactly one
                    // scheduleUpload call after the loop.
                    uploadStuck = true;
                }
            }

            if (uploadStuck)
            {
                scheduleUpload();
            }

        }
    }
}
