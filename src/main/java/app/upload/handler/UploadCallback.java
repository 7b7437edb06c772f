/*
 * Converts an Ion upload response into an UploadStatus for the listener, deleting the zip first
 * whatever the outcome.
 */
package app.upload.handler;

import app.upload.UploadListener;
import app.upload.UploadStatus;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.net.HttpURLConnection;

import shared.tools.log.AppLogger;

public class UploadCallback implements FutureCallback<Response<String>> {
	final ZippedFile file;
	/**
	 * Fixed at construction, so a later setListener call on the handler does not reach this
	 * callback.
	 */
	final UploadListener listener;

	public UploadCallback(ZippedFile file, UploadListener listener) {
		this.listener = listener;
		this.file = file;
	}

	@Override
	public void onCompleted(Exception e, Response<String> result) {
		file.deleteZip();

		// Manage timeout
		if (result == null) {
			AppLogger.error("No result for uploading, assuming network timeout");
			if (listener != null) {
				listener.onUploadFinished(file, new UploadStatus(2, 4));
			}
			return;
		}

		if (result.getHeaders() != null) {
			if (result.getHeaders() != null) {
				AppLogger.info("File uploaded with code " + result.getHeaders().code());
				// Example mapping: 200 gives code 0, and 401, 407 and 410 give code 3 with that
				// status. Any other status, such as 500, gives code 4 with it.
				switch (result.getHeaders().code()) {
					case HttpURLConnection.HTTP_OK:
						if (listener != null) {
							listener.onUploadFinished(file, new UploadStatus(0));
						}
						break;
					case HttpURLConnection.HTTP_PROXY_AUTH:
					case HttpURLConnection.HTTP_GONE:
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						if (listener != null) {
							listener.onUploadFinished(file, new UploadStatus(3, result.getHeaders().code()));
						}
						break;
					default:
						if (listener != null) {
							listener.onUploadFinished(file, new UploadStatus(4, result.getHeaders().code()));
						}
				}
			} else {
				AppLogger.error("File upload with no HEADER, unknown error");
				if (listener != null) {
					listener.onUploadFinished(file, new UploadStatus(4));
				}
			}
		} else {
			// A response without headers is reported as code 4 with httpStatus 4.
			AppLogger.error("UNKNOWN Error while uploading file to gateway");
			if (listener != null) {
				listener.onUploadFinished(file, new UploadStatus(4, 4));
			}
		}
	}
}
