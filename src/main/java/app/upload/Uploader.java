/*
 * Sends one zip file to the configured URL with identity headers. It either goes through Ion as a
 * multipart request, or through the shared RequestSender with a multipart body built by hand. Both
 * paths report back only through the callback they are given.
 */
package app.upload;

import android.content.Context;
import android.util.Pair;

import app.net.http.RequestSender;
import app.net.http.ResponseCallback;
import app.net.http.Result;
import app.net.http.SenderHolder;
import app.net.http.TlsSocketFactory;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

import shared.tools.log.AppLogger;

public class Uploader {

    /**
     * Copied from SenderHolder when this Uploader is built, so a sender assigned there later is
     * not seen by this instance.
     */
    private RequestSender api;

    public Uploader() {
        this.api = SenderHolder.sender;
    }

    private Pair<byte[], Map<String, String>> buildMultipartBody(String fileName, byte[] data, Map<String, String> headers) {

        // A UUID without dashes gives a 32-character hex boundary.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Puts the whole file into one part named "file"; the headers map is changed in place and
        // returned with the body. Example: for a 1000-byte zip the closing delimiter is 38 bytes
        // (CRLF, two dashes, 32 boundary characters, two dashes), so Content-Length is the opening
        // part's length plus 1038.
        byte[] start = String.format(Locale.US, "--%s\r\n" +
                "Content-Disposition: form-data; name=\"file\"; filename=\"%s\"\r\n" +
                "Content-Type: application/zip\r\n\r\n", boundary, fileName).getBytes();
        byte[] end = String.format(Locale.US, "\r\n--%s--", boundary).getBytes();

        byte[] body = new byte[start.length + data.length + end.length];
        System.arraycopy(start, 0, body, 0, start.length);
        System.arraycopy(data, 0, body, start.length, data.length);
        System.arraycopy(end, 0, body, start.length + data.length, end.length);
        headers.put("Content-Length", Integer.toString(body.length));

        return Pair.create(body, headers);
    }

    /**
     * Reads the whole file into memory, so upload size is bounded by available heap.
     */
    private byte[] readFileBytes(File file) throws IOException {
        try (FileInputStream stream = new FileInputStream(file)) {
            return IOUtils.toByteArray(stream);
        }
    }

    // Installs a TLS socket factory built on the default trust managers
    private void trustAllCertificates() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            TlsSocketFactory sf = new TlsSocketFactory(sslContext.getSocketFactory());
            // Sets the process-wide default, so it applies to every HttpsURLConnection opened
            // afterwards, not just this upload.
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            AppLogger.exception(e);
        }
    }

    public void uploadWithIon(Context context, String filePath, UploadParams params, FutureCallback<Response<String>> callback) {
        AppLogger.info("Uploading file " + filePath + " for user " + params.userId);
        File file = new File(filePath);
        Ion.with(context)
                .load(params.url)
                .addHeader("version", "3")
                .addHeader("userID", params.userId)
                .addHeader("token", params.token)
                .addHeader("tgtID", params.tgtId)
                .setMultipartFile("archive", "application/zip", file)
                .asString().withResponse().setCallback(callback);
    }

    public void uploadWithApi(String filePath, UploadParams params, ResponseCallback<Void> callback) {
        AppLogger.info("Uploading file " + filePath + " for user " + params.userId);
        trustAllCertificates();
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3");
        headers.put("userID", params.userId);
        headers.put("token", params.token);
        headers.put("tgtID", params.tgtId);

        try {
            File file = new File(filePath);
            final byte[] fileContent = readFileBytes(file);
            Pair<byte[], Map<String, String>> result = buildMultipartBody(file.getName(), fileContent, headers);
            // A malformed URL throws MalformedURLException, which is an IOException, so it lands
            // in the catch like a read failure.
            api.send(new URL(params.url), result.first, result.second, callback);
        } catch (IOException e) {
            AppLogger.exception(e);
            // Failures before sending are reported synchronously, on the caller's thread, through
            // the same callback as server responses.
            callback.onResponse(new Result<>(e));
        }
    }
}
