/*
 * Listener told when an upload starts and when it finishes, and whether it succeeded.
 */
package com.melriro.telematics.uploadservice;

public interface UploadCallback
{
    void onUploadStarted();

    void onUploadFinished(boolean success);
}
