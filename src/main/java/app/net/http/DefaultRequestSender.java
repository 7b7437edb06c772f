/*
 * Sends HTTP requests on an AsyncTask and converts the raw response bytes into the type that the
 * caller's callback declares. The send method always uses POST. sendAsync wraps the caller's
 * callback in a byte[] callback. RequestTask fetches the body on a background thread and hands a
 * Result<byte[]> to that wrapper on the main thread. The wrapper reads the callback's generic type
 * argument by reflection and either passes the bytes through or parses them as JSON. Every failure
 * reaches the caller as a Result holding a RequestException.
 */
package app.net.http;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class DefaultRequestSender implements RequestSender {

    // Size of the buffer for input chunking
    private static final int CHUNKED_BUFFER_SIZE = 1028;

    private enum HttpMethod {
        GET, POST
    }

    @Override
    public <T> void send(URL url, byte[] body, Map<String, String> headers, ResponseCallback<T> callback) {
        sendAsync(HttpMethod.POST, url, body, headers, callback);
    }

    private <T> void sendAsync(HttpMethod method, URL url, byte[] body, Map<String, String> headers, final ResponseCallback<T> callback) {
        // The wrapper's onResponse runs from onPostExecute, so the conversion and the caller's
        // callback both run on the main thread.
        new RequestTask(new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(Result<byte[]> result) {
                try {
                    // Rethrowing sends the error through the catch blocks below. A
                    // RequestException reaches the caller unchanged, and any other exception
                    // becomes UNKNOWN.
                    if (result.getError() != null) throw result.getError();
                    Class<?> responseType = resolveResponseType(callback);
                    if (responseType.equals(Void.class)) {
                        // For Void, the raw byte array is handed over unconverted through the
                        // unchecked cast.
                        callback.onResponse(new Result<T>((T) result.getValue()));
                    } else if (responseType.equals(result.getValue().getClass())) {
                        callback.onResponse(new Result<T>((T) result.getValue()));
                    } else if (responseType.equals(JSONObject.class)) {
                        // Bytes are decoded with the platform default charset. An empty or
                        // non-object body makes JSONObject throw, which the Throwable catch
                        // reports as UNKNOWN.
                        callback.onResponse(new Result<T>((T) new JSONObject(new String(result.getValue()))));
                    } else if (responseType.equals(JSONArray.class) && result.getValue().length == 0) {
                        callback.onResponse(new Result<T>((T) new JSONArray()));
                    } else if (responseType.equals(JSONArray.class)) {
                        callback.onResponse(new Result<T>((T) new JSONArray(new String(result.getValue()))));
                    } else {
                        // Any other declared type, for example String, is reported as
                        // INVALID_RESPONSE_DATA.
                        callback.onResponse(new Result<T>(new RequestException(RequestException.ErrorType.INVALID_RESPONSE_DATA)));
                    }
                } catch (RequestException e) {
                    // Caught separately so that the error type and the HTTP status code survive.
                    e.printStackTrace();
                    callback.onResponse(new Result<T>(e));
                } catch (Throwable t) {
                    t.printStackTrace();
                    callback.onResponse(new Result<T>(new RequestException(RequestException.ErrorType.UNKNOWN)));
                }
            }
        }).execute(new RequestData(method, url, headers, body));
    }

    <T> Class<?> resolveResponseType(ResponseCallback<T> callback) {
        // This works only when the callback's class directly implements ResponseCallback with a
        // concrete class as its type argument, as an anonymous class does. Otherwise a cast fails,
        // and the wrapper's Throwable catch reports UNKNOWN.
        ParameterizedType parameterizedType = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];

        return (Class<?>) parameterizedType.getActualTypeArguments()[0];
    }

    /**
     * Bundles the request parameters into the single varargs argument of AsyncTask.execute.
     */
    private final class RequestData {
        HttpMethod method;
        URL url;
        Map<String, String> headers;
        byte[] body;

        RequestData(HttpMethod method, URL url, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Its type parameters are a RequestData input, no progress values and a Result<byte[]> output.
     */
    private class RequestTask extends AsyncTask<RequestData, Void, Result<byte[]>> {
        ResponseCallback<byte[]> callback = null;

        RequestTask(ResponseCallback<byte[]> callback) {
            this.callback = callback;
        }

        /**
         * Appends chunks of up to CHUNKED_BUFFER_SIZE bytes until read returns -1. It does not
         * close the stream, so the caller owns it.
         */
        private byte[] readAll(InputStream inputStream) throws IOException {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[CHUNKED_BUFFER_SIZE];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer, 0, CHUNKED_BUFFER_SIZE)) != -1) {
                    baos.write(buffer, 0, bufferLength);
                }

                return baos.toByteArray();
            }
        }

        private byte[] fetch(RequestData rd) throws RequestException, IOException {
            // The Firebase Performance wrapper records timing for the connection.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(rd.url.openConnection());
            // When either 30-second limit expires, a SocketTimeoutException is raised and
            // doInBackground maps it.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod(rd.method.toString());
            // Headers must be a non-null map. Each header key is set once.
            for (String key : rd.headers.keySet()) {
                connection.setRequestProperty(key, rd.headers.get(key));
            }
            connection.setDoInput(true);
            // Output is enabled only when there is a body, which must be written after connect and
            // before the response code is read.
            connection.setDoOutput(rd.body != null);
            connection.connect();
            if (rd.body != null) {
                OutputStream os = connection.getOutputStream();
                os.write(rd.body);
                os.close();
            }
            int code = connection.getResponseCode();
            // Any status of 400 or above fails with its code, so a 404 yields INVALID_STATUS_CODE
            // with getCode() returning 404.
            if (code >= 400)
                throw new RequestException(RequestException.ErrorType.INVALID_STATUS_CODE, code);

            try (InputStream in = connection.getInputStream()) {
                // A null stream is treated as an empty body.
                if (in == null) return new byte[0];

                return readAll(in);
            } finally {
                // Disconnects after the body has been read or has failed to read.
                connection.disconnect();
            }
        }

        @Override
        protected Result<byte[]> doInBackground(RequestData... rdata) {
            if (isCancelled() || rdata.length == 0) return null;

            RequestData rd = rdata[0];
            try {
                return new Result<>(fetch(rd));
            } catch (SocketTimeoutException e) {
                // A timeout is told apart only by whether the exception has a message: with no
                // message it is TIMED_OUT, otherwise SERVER_NOT_FOUND.
                if (e.getMessage() == null) return new Result<>(new RequestException(RequestException.ErrorType.TIMED_OUT));

                return new Result<>(new RequestException(RequestException.ErrorType.SERVER_NOT_FOUND));
            } catch (Exception e) {
                e.printStackTrace();
                // Other exceptions, including the status-code RequestException, are returned raw
                // and classified by the wrapper in sendAsync.
                return new Result<>(e);
            }
        }

        @Override
        protected void onPostExecute(Result<byte[]> result) {
            callback.onResponse(result);
        }
    }
}
