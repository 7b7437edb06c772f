/*
 * Manages trip files in named subfolders (possible_trips, to_be_removed and to_be_uploaded) under
 * the app cache directory, and in the app's external files area for the latter two. Each directory
 * getter creates its folder on access, and the constructor calls all of them up front. The listing
 * methods filter folder contents by file-name suffix. The removal list combines the zip files in
 * the internal upload folder with the debug log zips in the external upload folder, sorted by
 * name, and deleteTripFiles deletes each of them.
 */
package com.melriro.telematics.utils;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang3.ArrayUtils;

public class TripFileManager {

    public TripFileManager(Context context) {
       createDirectories(context);

    }

    /**
     * Orders files by name; if either file is null the pair compares as equal.
     */
    private static Comparator<File> FILE_NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.getName().compareTo(rhs.getName()) < 0) {
                    return -1;
                } else if (lhs.getName().compareTo(rhs.getName()) > 0) {
                    return 1;
                }
            }
            return 0;
        }
    };

    private void ensureDirectory(File dir) {
        // A null dir is skipped; getExternalFilesDir returns null when external storage is
        // unavailable. The result of mkdirs is not checked.
        if (dir != null && !dir.exists())
            dir.mkdirs();
    }

    private void createDirectories(Context context) {
        if (context != null) {
            ensureDirectory(getPossibleTripsDir(context));
            ensureDirectory(getToBeRemovedExternalDir(context));
            ensureDirectory(getToBeRemovedDir(context));
            ensureDirectory(getToBeUploadedExternalDir(context));
            ensureDirectory(getToBeUploadedDir(context));
        }
    }

    private File getCacheRoot(Context context) {
        return context.getCacheDir();
    }

    public void deleteTripFiles(Context context) {
        File[] files = listTripFilesToRemove(context);

        // Each file is logged before it is deleted, and the result of each delete is not checked.
        for (File file : files) {
            Logger.getInstance(context).log("Deleting " + file.getName());
            file.delete();
        }
    }

    public File[] listPossibleTrips(Context context) {
        // An empty extension matches every name, so every file except those ending in _debug.log
        // is listed.
        return listFilesWithExtension(context, getPossibleTripsDir(context), "");
    }

    public File getPossibleTripsDir(Context context) {
        File dir = new File(getCacheRoot(context), "possible_trips");
        ensureDirectory(dir);

        return dir;
    }

    public File getToBeRemovedExternalDir(Context context) {
        File dir = context.getExternalFilesDir("to_be_removed");
        ensureDirectory(dir);

        return dir;
    }

    public File getToBeRemovedDir(Context context) {
        File dir = new File(getCacheRoot(context),"to_be_removed");
        ensureDirectory(dir);

        return dir;
    }

    public File getToBeUploadedExternalDir(Context context) {
        File dir = context.getExternalFilesDir("to_be_uploaded");
        ensureDirectory(dir);

        return dir;
    }

    public File getToBeUploadedDir(Context context) {
        File dir = new File(getCacheRoot(context),"to_be_uploaded");
        ensureDirectory(dir);

        return dir;
    }

    public File[] listTripFilesToRemove(Context context) {
        // ArrayUtils.addAll accepts a null array on either side, and the combined files are sorted
        // by name for a stable deletion order.
        File[] allFilesToRemove = ArrayUtils.addAll(listZipFilesToUpload(context), listDebugLogZips(context));
        Arrays.sort(allFilesToRemove, FILE_NAME_COMPARATOR);

        return allFilesToRemove;
    }

    public File[] listZipFilesToUpload(Context context) {
        return listFilesWithExtension(context, getToBeUploadedDir(context) , ".zip");
    }

    public File[] listFilesWithExtension(final Context context, File tripsDir, final String extension) {
        File fileDir = new File(tripsDir.getAbsolutePath());

        return fileDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Debug logs are excluded before the extension test, even when the extension would
                // match.
                if (f.getName().endsWith("_debug.log")) {
                    return false;
                }
                Logger.getInstance(context).log("trip -- filtering file by extension: " + f.getName());
                // The name is lowercased before comparison, so only a lowercase extension such as
                // ".zip" matches names like TRIP.ZIP.
                return f.getName().toLowerCase().endsWith(extension);
            }
        });
    }

    public File[] listDebugLogZips(Context context) {
        File dir = getToBeUploadedExternalDir(context);
        // No external storage means there are no debug zips, so an empty array is returned.
        if (dir == null) {
            return new File[0];
        }
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Matched without regard to case on the full debug.log.zip suffix.
                return f.getName().toLowerCase().endsWith("debug.log.zip");
            }
        });
    }
}
