/*
 * Base for one upload attempt. execute zips the file into app storage and then calls the
 * subclass's doUpload, where the subclasses report start and finish to the listener.
 */
package app.upload.handler;

import android.content.Context;

import app.upload.UploadListener;
import app.upload.UploadParams;
import app.upload.UploadStatus;
import app.upload.Uploader;

import java.io.IOException;

import shared.tools.log.AppLogger;

public abstract class UploadHandler {
    private final Context context;
    private final ZippedFile file;
    protected final Uploader uploader;
    protected final UploadParams config;
    /**
     * Set through setListener after construction; every callback site checks it for null first.
     */
    protected UploadListener listener;

    public UploadHandler(Context context, UploadParams config, ZippedFile file, Uploader uploader) {
        this.context = context;
        this.config = config;
        this.file = file;
        this.uploader = uploader;
    }

    protected abstract void doUpload(Context context, ZippedFile file);

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    private void zipFile(ZippedFile file) throws IOException {
        file.zipFile();
    }

    /**
     * If zipping throws IOException, doUpload is skipped and the listener gets code 1; other
     * exceptions pass to the caller.
     */
    public void execute() {
        try {
            zipFile(file);
            doUpload(context, file);
        } catch (IOException e) {
            AppLogger.error("Error processing FileHandler" + e.getMessage());
            if (listener != null) {
                listener.onUploadFinished(file, new UploadStatus(1));
            }
        }
    }
}
