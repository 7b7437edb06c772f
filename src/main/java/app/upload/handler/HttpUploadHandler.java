/*
 * Uploads a zipped file through Ion. It announces the start to its listener and hands the response
 * to an UploadCallback, which maps it to a status.
 */
package app.upload.handler;

import android.content.Context;

import app.upload.UploadParams;
import app.upload.Uploader;

public class HttpUploadHandler extends UploadHandler {

    public HttpUploadHandler(Context context, UploadParams config, ZippedFile file, Uploader uploader) {
        super(context, config, file, uploader);
    }

    @Override
    protected void doUpload(Context context, final ZippedFile file) {
        if (listener != null) {
            listener.onUploadStarted(file);
        }
        // Sends the zip, not the original file.
        uploader.uploadWithIon(context, file.getZipPath(), config, new UploadCallback(file, listener));
    }
}
