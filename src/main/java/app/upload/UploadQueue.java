/*
 * Runs queued file uploads one at a time, and the queue acts as listener for each handler it
 * creates. processNext builds a handler for the head of the list. The finish callback clears that
 * handler, forwards the result, drops the file, and then either starts the next file or fails all
 * the rest. The lock guards the list and the current handler, while outer callbacks run outside
 * it.
 */
package app.upload;

import android.content.Context;

import app.upload.handler.UploadHandler;
import app.upload.handler.ZippedFile;

import java.util.ArrayList;
import java.util.List;

import shared.tools.log.AppLogger;

public class UploadQueue implements UploadListener {
    private final UploadParams config;
    private final Context context;
    private UploadListener listener;
    private UploadHandlerFactory handlerFactory;

    protected final List<ZippedFile> pendingFiles = new ArrayList<>();
    private UploadHandler currentHandler;
    private final Object lock = new Object();

    public UploadQueue(Context context, UploadHandlerFactory handlerFactory, UploadParams config) {
        this.context = context;
        this.config = config;
        this.handlerFactory = handlerFactory;
    }

    @Override
    public void onUploadFinished(ZippedFile file, UploadStatus status) {
        synchronized (lock) {
            // Clearing the handler first is what lets processNext start another upload; otherwise
            // it logs an error and returns.
            currentHandler = null;
        }
        if (listener != null) {
            listener.onUploadFinished(file, status);
        }
        synchronized (lock) {
            int index = pendingFiles.indexOf(file);
            if (index >= 0) {
                pendingFiles.remove(index);
            }
        }

        // Code 0 is the only success value; any other status ends the whole batch.
        if (status.code == 0) {
           processNext();
        }
        else {
            // Abort all remaining uploads...
            if (listener != null) {
                // Each file still pending is reported once with code 10, and then the list is
                // emptied.
                for (int i = 0; i < pendingFiles.size(); i++) {
                    listener.onUploadFinished(pendingFiles.get(i), new UploadStatus(10));
                }
            }
            synchronized (lock) {
                pendingFiles.clear();
            }
        }
    }

    @Override
    public void onUploadStarted(ZippedFile file) {
        if (listener != null) {
            listener.onUploadStarted(file);
        }
    }

    public boolean enqueue(String filePath) {
        // Duplicates are detected by file path through ZippedFile.equals. The head file stays in
        // the list while it uploads, so adding its path again returns false.
        if (pendingFiles.contains(new ZippedFile(context, filePath)))
            return false;
        synchronized (lock) {
            pendingFiles.add(new ZippedFile(context, filePath));
        }
        return true;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void start() {
        processNext();
    }

    protected void processNext() {
        UploadHandler handler;
        synchronized (lock) {
            if (pendingFiles == null || pendingFiles.size() <= 0) {
                return;
            }
            if (currentHandler != null) {
                AppLogger.error("Trying to upload next file while already uploading a file");
                return;
            }
            // The head is not removed here; onUploadFinished removes it once the upload reports
            // back.
            ZippedFile newFile = pendingFiles.get(0);
            handler = currentHandler = handlerFactory.createHandler(context, config, newFile, new Uploader());
        }
        // The listener is set before execute because a zip failure inside execute reports back
        // immediately.
        handler.setListener(this);
        currentHandler.execute();
    }
}
