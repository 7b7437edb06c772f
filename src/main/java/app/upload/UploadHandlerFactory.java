/*
 * Picks the upload strategy for one file from a static mode. While mode stays at SDK, every call
 * returns an SdkUploadHandler; only ION falls through the switch to an HttpUploadHandler.
 */
package app.upload;

import android.content.Context;

import app.upload.handler.HttpUploadHandler;
import app.upload.handler.SdkUploadHandler;
import app.upload.handler.UploadHandler;
import app.upload.handler.ZippedFile;

public class UploadHandlerFactory {

    private enum HandlerType {
        ION,
        SDK
    }

    private static HandlerType mode = HandlerType.SDK;

    public UploadHandler createHandler(Context context, UploadParams params, ZippedFile file, Uploader uploader) {
        switch (mode) {
            case SDK:
                return new SdkUploadHandler(context, params, file, uploader);
        }

        return new HttpUploadHandler(context, params, file, uploader);
    }
}
