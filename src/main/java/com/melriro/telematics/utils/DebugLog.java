/*
 * Appends time-stamped diagnostic lines to one file in the app's private files directory through a
 * lazily created shared instance. Each call to write opens and closes the file under the instance
 * lock, so calls to write never interleave partial lines.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A diagnostic log kept in the app's files (debug_log.txt), one time-stamped line per entry; it is
 * started afresh once it passes 512 kB.
 */
public final class DebugLog {
    static final String FILE_NAME = "debug_log.txt";
    static final long MAX_SIZE = 512 * 1024;

    private static DebugLog instance;
    private final File file;

    private DebugLog(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    public static synchronized DebugLog getInstance(Context context) {
        if (instance == null) {
            instance = new DebugLog(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public File getFile() {
        return file;
    }

    public synchronized void write(String message) {
        // At or past MAX_SIZE the writer truncates, so this entry starts a fresh file; a missing
        // file reports length 0 and is simply created.
        boolean append = file.length() < MAX_SIZE;
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(stamp + " " + message + "\n");
        } catch (IOException e) {
            Log.e("DebugLog", "couldn't write the debug log", e);
        }
    }
}
