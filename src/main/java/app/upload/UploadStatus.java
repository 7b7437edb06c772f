/*
 * Outcome of one upload: a result code and an HTTP status, each -1 until set.
 */
package app.upload;

public class UploadStatus {
    public int code = -1;
    public int httpStatus = -1;

    public UploadStatus(int code) {
        this.code = code;
    }

    public UploadStatus(int code, int httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }
}
