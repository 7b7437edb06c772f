package com.melriro.telematics.uploadservice;

/**
 * Progress of one upload batch of SimpleUploader: onStarted for each file that starts uploading,
 * onFinished once the batch is done, telling whether files are still left in the directory.
 */
public interface UploadProgressListener
{
    void onStarted();

    void onFinished(boolean filesRemaining);
}
