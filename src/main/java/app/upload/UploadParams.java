/*
 * Holds the upload target URL plus the identity values that Uploader sends as request headers.
 */
package app.upload;

public class UploadParams {
    public String tgtId;
    public String token;
    public String userId;
    public String url;

    public UploadParams(String tgtID, String token, String userId, String url) {
        this.tgtId = tgtID;
        this.token = token;
        this.userId = userId;
        this.url = url;
    }
}
