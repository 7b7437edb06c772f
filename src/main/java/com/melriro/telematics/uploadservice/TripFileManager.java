/*
 * Serialises file operations on trip files: deleting a directory's contents or a single file,
 * moving one file into an upload directory, and running a caller-supplied FileProcessor over a set
 * of files. The public delete, move and process methods hold one shared lock object, so on the
 * single instance from getInstance a delete, move or processing pass never overlaps another. Only
 * the filtering step of processDirectory runs outside the lock. A move waits about a second before
 * its first rename and again before its one retry, and reports failure by throwing. A processing
 * pass calls filterFiles, then processFile for each file, then onProcessingComplete.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import java.io.File;

import shared.tools.log.AppLogger;

@Deprecated
public class TripFileManager
{
    /**
     * Created lazily by getInstance on its first call and never reset afterwards.
     */
    private static TripFileManager instance;

    /**
     * Guards deletes, moves and processing passes; moveFileToUploadDirectory does not take it
     * itself, so moveFile wraps it in this lock.
     */
    private final Object lock = new Object();

    private TripFileManager() {}

    public static TripFileManager getInstance()
    {
        if(null == instance)
        {
            instance = new TripFileManager();
        }
        return instance;
    }

    public void deleteAllTrips(File directory)
    {
        synchronized (lock)
        {
            AppLogger.info("Deleting all trips from directory");
            try
            {
                // listFiles returns null when the path is not a directory or cannot be read, and
                // the check below treats that as nothing to delete. Only direct entries are
                // removed, and File.delete fails on a non-empty subdirectory, so such a
                // subdirectory stays.
                File[] files = directory.listFiles();
                if(null != files && files.length > 0)
                {
                    for (File file : files)
                    {
                        if(null != file)
                        {
                            // A failed delete returns false rather than throwing, so it leaves no
                            // log entry.
                            file.delete();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error("Delete files from " + directory.getPath(), e);
            }
        }

    }

    public void deleteFile(File file)
    {
        synchronized (lock)
        {
            if (null != file)
            {
                try
                {
                    file.delete();
                }
                catch (Exception ex)
                {
                    AppLogger.error("Delete file " + file.getPath(), ex);
                }
            }
        }
    }

    void moveFileToUploadDirectory(File fileToMove, File uploadDirectory) throws Exception
    {
        AppLogger.info("Thread " + Thread.currentThread().getName() + " Moving file " + fileToMove.getName() +" to upload directory");
        // This wait also comes before the first attempt, so a successful move takes at least one
        // second and a failed one at least two, all while moveFile holds the lock.
        Thread.sleep(1000);
        // The target keeps the source name; for example, trip_3.csv moved into to_be_uploaded
        // becomes to_be_uploaded/trip_3.csv.
        File csvFile = new File(uploadDirectory.getAbsolutePath() + File.separator + fileToMove.getName());
        boolean success = false;
        if (fileToMove.exists())
        {
            // renameTo reports failure by returning false, not by throwing.
            success = fileToMove.renameTo(csvFile);
        }

        // if it failed retry in a second
        if (!success)
        {
            AppLogger.warn("Moving file failed, waiting before single retry");
            Thread.sleep(1000);
            AppLogger.info("Moving file " + fileToMove.getName() + " to upload directory");
            if (fileToMove.exists())
            {
                success = fileToMove.renameTo(csvFile);
            }
        }
        // Logged after both attempts. length() gives 0 when the target does not exist, so a failed
        // move logs size 0 unless a file of that name was already there.
        AppLogger.info("File size " + csvFile.length());

        if (!success)
        {
            // Callers learn of the failure only through this exception, and the source file stays
            // where it was.
            throw new Exception("Failed to move file to upload directory");
        }
    }

    public void moveFile(String filePath, File uploadDirectory) throws Exception
    {
        synchronized (lock)
        {
            moveFileToUploadDirectory(new File(filePath), uploadDirectory);
        }
    }

    public void processDirectory(Context context, File dir, FileProcessor processor)
    {
        // obtain the filtered file lists in CALLER's thread context
        File[] sourceFiles = processor.filterFiles(context, dir.listFiles());
        // filterFiles has already run before the lock is taken, while processing its result waits
        // for the lock. A null result from listFiles, when dir is not a directory, is passed to
        // filterFiles as is.
        processFiles(context, sourceFiles, processor);
    }

    public void processFiles(Context context, File[] files, FileProcessor processor)
    {
        synchronized (lock)
        {
            try
            {
                // Null or empty input skips the loop but still reaches onProcessingComplete.
                if(null != files && files.length > 0)
                {
                    for (File f : files)
                    {
                        if(f != null)
                        {
                            // An exception from any one file ends the pass: the later files are
                            // skipped and onProcessingComplete is not called; the exception is
                            // only logged.
                            processor.processFile(context, f);
                        }
                    }
                }
                processor.onProcessingComplete(context);
            }
            catch (Exception ex)
            {
                AppLogger.error("Process files", ex);
            }
        }
    }

    /**
     * Used by processDirectory in this order: filterFiles once, processFile for each non-null file
     * it kept, then onProcessingComplete.
     */
    public interface FileProcessor
    {
        File[] filterFiles(Context context, File[] files);
        void processFile(Context context, File file) throws Exception;
        void onProcessingComplete(Context context);
    }
}
