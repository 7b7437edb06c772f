/*
 * Callback pair that reports when a zipped file's upload begins and how it ended.
 */
package app.upload;

import app.upload.handler.ZippedFile;

public interface UploadListener {
    void onUploadStarted(ZippedFile file);

    void onUploadFinished(ZippedFile file, UploadStatus status);
}
