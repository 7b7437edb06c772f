/*
 * Moves finished log files from the app's logs folder into an uploader's directory, then asks that
 * uploader to send them. It is the per-file callback object that LogUploader hands to
 * TripFileManager.processDirectory. filterFiles sorts the candidates by the timestamp in their
 * names, keeps all but the newest and resets the owner's upload counters to that number.
 * processFile renames each kept file and passes it on, and onProcessingComplete triggers the
 * upload. Every piece of state it reads or writes (prefix, destination, counters) lives on the
 * owning LogUploader.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

class LogFileMover implements TripFileManager.FileProcessor {
    final LogUploader owner;

    LogFileMover(LogUploader owner) {
        this.owner = owner;
    }

    @Override
    public void processFile(Context context, File file) throws Exception {
        if (file.exists() && (!file.getName().contains("Log") || !file.getName().contains("log"))) {
            // The new name keeps the parsed timestamp between underscores so parseTimestamp can
            // read it back. With prefix "dev" and timestamp 1500 the name is "dev_1500_debug.log",
            // which splits into "dev_1500_debug" and "log" and yields 1500, provided the prefix
            // has no underscore.
            String fileName = owner.prefix + "_" + owner.parseTimestamp(file.getName()) + "_debug.log";
            File target = new File(context.getFilesDir(), "/logs/" + fileName);
            Log.d(LogUploader.TAG, "INFO Moving file " + target.getName() + " to upload directory");
            file.renameTo(target);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.i(LogUploader.TAG, "Thread interrupted exception");
            } catch (WindowManager.BadTokenException e) {
                Log.i(LogUploader.TAG, "Bad Token Exception");
            }
            Log.d(LogUploader.TAG, "INFO File size " + target.length());
            // Without a destination the renamed file stays in the logs folder under its new name.
            if (owner.destination != null) {
                TripFileManager.getInstance().moveFileToUploadDirectory(target, owner.destination.getDirectory());
            } else {
                Log.d(LogUploader.TAG, "ERROR - Could not move file " + target.getName());
            }
        }
    }

    @Override
    public void onProcessingComplete(Context context) {
        if (owner.destination != null) {
            owner.destination.scheduleUpload();
        } else {
            Log.d(LogUploader.TAG, "Could not upload log files ");
        }
    }

    @Override
    public File[] filterFiles(Context context, File[] files) {
        // Null, empty and single-file listings return null, and the counters then keep their
        // earlier values. Example: three files sorted by timestamp leave the two oldest, with
        // expectedCount 2.
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return Long.compare(owner.parseTimestamp(first.getName()), owner.parseTimestamp(second.getName()));
                }
            });
            // the newest file is left out, it may still be written to
            owner.expectedCount = files.length - 1;
            owner.startedCount = 0;
            owner.finishedCount = 0;
            return Arrays.copyOf(files, owner.expectedCount);
        }
        return null;
    }
}
