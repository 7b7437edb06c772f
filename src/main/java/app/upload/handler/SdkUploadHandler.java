/*
 * Uploads a zipped file through the shared request sender and turns the result into an
 * UploadStatus for its listener.
 */
package app.upload.handler;

import android.content.Context;

import app.net.http.RequestException;
import app.net.http.ResponseCallback;
import app.net.http.Result;
import app.upload.UploadParams;
import app.upload.UploadStatus;
import app.upload.Uploader;

public class SdkUploadHandler extends UploadHandler {

    public SdkUploadHandler(Context context, UploadParams config, ZippedFile file, Uploader uploader) {
        super(context, config, file, uploader);
    }

    @Override
    protected void doUpload(Context context, final ZippedFile file) {
        if (listener != null) {
            listener.onUploadStarted(file);
        }
        uploader.uploadWithApi(file.getZipPath(), config, new ResponseCallback<Void>() {
            @Override
            public void onResponse(Result<Void> result) {
                // The zip is deleted on every outcome, before the listener check, so it is removed
                // even when nobody is listening.
                file.deleteZip();
                // The listener field is read when the response arrives, not when the upload
                // started.
                if (listener == null)
                    return;
                // Mapping: no error gives code 0, and a RequestException of type
                // INVALID_STATUS_CODE gives code 3 with the server's status. Any other failure
                // gives code 2 with httpStatus 4.
                Throwable e = result.getError();
                if (e == null) {
                    listener.onUploadFinished(file, new UploadStatus(0));
                } else {
                    int http_error = 4;
                    // Read and URL failures are not RequestExceptions; they count as an unknown error
                    RequestException ex = e instanceof RequestException ? (RequestException)e : new RequestException(RequestException.ErrorType.UNKNOWN);
                    switch (ex.getType()) {
                        case INVALID_STATUS_CODE:
                            listener.onUploadFinished(file, new UploadStatus(3, ex.getCode()));
                            break;
                        default:
                            listener.onUploadFinished(file, new UploadStatus(2, http_error));
                    }
                }
            }
        });
    }
}
