package com.melriro.telematics.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.R;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.utils.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;

/**
 * The app's HTTP helpers for the backend: where it is (base URL), the headers that carry the
 * session ticket, form/JSON/multipart writing, response reading, the plain GET, and
 * re-authentication after a 401.
 * <p>
 * The base URL comes from, in this order: the system property {@value #BASE_URL_PROPERTY}, the
 * default shared preference {@value #BASE_URL_PREFERENCE}, the string resource {@code base_url}.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    public static final String BASE_URL_PROPERTY = "telematics.base_url";
    public static final String BASE_URL_PREFERENCE = "base_url";

    /** Header that carries the service ticket of the signed-in session. */
    public static final String AUTH_HEADER = "Authorization";
    public static final String AUTH_SCHEME = "Bearer ";

    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 30000;

    private static NetworkUtils instance;
    /** Loaders retried after re-authentication, with the time of the retry. */
    private static final java.util.Map<ResultLoader<?>, Long> RECENT_RETRIES = new java.util.WeakHashMap<>();
    static final long RETRY_INTERVAL = 10000;
    private static RequestInterceptor requestInterceptor;

    protected NetworkUtils() {
    }

    public static synchronized NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Where the backend is
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * The backend's base URL, always ending in "/".
     */
    public static String getBaseUrl(Context context) {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (isBlank(url) && context != null) {
            url = PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_PREFERENCE, null);
        }
        if (isBlank(url) && context != null) {
            url = context.getString(R.string.base_url);
        }
        if (isBlank(url)) {
            throw new IllegalStateException("No backend base URL is configured");
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Makes the app talk to another backend (kept in the default preferences).
     */
    public static void setBaseUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BASE_URL_PREFERENCE, url).apply();
    }

    public static String getSessionUrl(Context context) {
        return getBaseUrl(context) + "api/v2/session";
    }

    /**
     * Ending the session: the ticket granting ticket goes in the URL.
     */
    public static String getLogoutUrl(Context context, String ticketGrantingTicketId) {
        return getBaseUrl(context) + "api/v2/logout?ticketGrantingTicketId=" + encode(ticketGrantingTicketId);
    }

    /**
     * The terms of the user (or the general terms when there is no user yet). GET gives
     * {"resolvedMessage": html}; a form POST with accepted=true records the acceptance.
     */
    public static String getTermsUrl(Context context, String userId) {
        if (isBlank(userId)) {
            return getBaseUrl(context) + "api/v2/system/terms";
        }
        return getBaseUrl(context) + "api/v2/users/" + userId + "/terms";
    }

    /**
     * A user with the associated account, role and shared information (GET).
     */
    public static String getUserProfileUrl(Context context, String userId) {
        return getBaseUrl(context) + "api/v2/users/" + userId
                + "?expand=sharedInformation&expand=associatedAccount&expand=role";
    }

    public static String getPushRegistrationUrl(Context context, String deviceId) {
        return getBaseUrl(context) + "api/v2/users/" + SessionManager.getUserId(context)
                + "/devices/" + encode(deviceId) + "/pushRegistration";
    }

    /**
     * Registration of the device alone, without a user (before sign-in).
     */
    public static String getPushRegistrationModeUrl(Context context, String deviceId) {
        return getBaseUrl(context) + "api/v2/devices/" + encode(deviceId) + "/pushRegistration";
    }

    public static String getMarketingUrl(Context context) {
        return getBaseUrl(context) + "api/system/i18nContent/marketing.message";
    }

    public static String getAlternateMarketingUrl(Context context) {
        return getBaseUrl(context) + "api/system/i18nContent/marketing.message.alternate";
    }

    public static String getHeartbeatUrl(Context context) {
        return getBaseUrl(context) + "api/v2/users/" + SessionManager.getUserId(context)
                + "/devices/" + encode(app.device.DeviceUtils.getDeviceId(context)) + "/heartbeat";
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Headers
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Adds the session headers. Headers that can no longer be set (the request is already under
     * way) are skipped.
     */
    public void applyHeaders(URLConnection connection, Context context) {
        setHeader(connection, "Accept", "application/json");
        setHeader(connection, "Accept-Language", Locale.getDefault().toLanguageTag());
        String ticket = context != null ? GrantingTicketManager.getServiceTicket(context) : null;
        if (!isBlank(ticket)) {
            setHeader(connection, AUTH_HEADER, AUTH_SCHEME + ticket);
        }
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
    }

    public static void addRequestHeaders(Context context, HttpURLConnection connection) {
        getInstance().applyHeaders(connection, context);
    }

    /**
     * The given headers, then the session headers.
     */
    public static void applyRequestHeaders(HttpURLConnection connection, Pair<String, String>[] headers, Context context) {
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                if (header != null && header.first != null && header.second != null) {
                    setHeader(connection, header.first, header.second);
                }
            }
        }
        getInstance().applyHeaders(connection, context);
    }

    /**
     * A GET with the session headers plus the given ones (may be null).
     */
    public static void prepareConnection(HttpURLConnection connection, Pair<String, String>[] headers, Context context) throws IOException {
        connection.setRequestMethod("GET");
        applyRequestHeaders(connection, headers, context);
    }

    public static void prepareGet(HttpURLConnection connection, Context context) throws IOException {
        prepareConnection(connection, null, context);
    }

    private static void setHeader(URLConnection connection, String name, String value) {
        try {
            connection.setRequestProperty(name, value);
        } catch (IllegalStateException alreadyConnected) {
            Log.d(TAG, "header " + name + " not set, the request is already sent");
        }
    }

    public static RequestInterceptor getRequestInterceptor() {
        synchronized (NetworkUtils.class) {
            if (requestInterceptor == null) {
                requestInterceptor = new RequestInterceptor();
            }
            return requestInterceptor;
        }
    }

    public static SSLSocketFactory createTlsSocketFactory(Context context) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return new TlsSocketFactory(sslContext.getSocketFactory());
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Writing requests
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends the parameters as a url-encoded form POST with the session headers.
     */
    public static void writeParams(HttpURLConnection connection, Pair<String, String>[] params, Context context) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Pair<String, String> param : params) {
                if (param == null || param.first == null || param.second == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(param.first)).append('=').append(encode(String.valueOf(param.second)));
            }
        }
        writePost(connection, form.toString().getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded; charset=UTF-8", context);
    }

    public static void writeForm(HttpURLConnection connection, Pair<String, String>[] params, Context context) throws IOException {
        writeParams(connection, params, context);
    }

    public static void writeParameters(HttpURLConnection connection, Pair<String, String>[] params, Context context) throws IOException {
        writeParams(connection, params, context);
    }

    /**
     * Sends a JSON body as a POST with the session headers.
     */
    public static void writeBody(HttpURLConnection connection, String body, Context context) throws IOException {
        writePost(connection, (body != null ? body : "").getBytes(StandardCharsets.UTF_8),
                "application/json; charset=UTF-8", context);
    }

    /**
     * Sends the parameters and one file as a multipart/form-data POST. The file goes in the part
     * named fileKey with the given content type.
     */
    public static void writeMultipart(HttpURLConnection connection, Pair<String, String>[] params, String contentType,
                                      String fileKey, File file, Context context) throws IOException {
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        getInstance().applyHeaders(connection, context);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        try (OutputStream out = connection.getOutputStream()) {
            if (params != null) {
                for (Pair<String, String> param : params) {
                    if (param == null || param.first == null || param.second == null) {
                        continue;
                    }
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + param.first + "\"\r\n\r\n"
                            + param.second + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (file != null) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static void writePost(HttpURLConnection connection, byte[] data, String contentType, Context context) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        getInstance().applyHeaders(connection, context);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
            out.flush();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Reading responses
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * The body of the response, from the error stream for an error status; "" when there is no
     * body. A 401 marks the session for re-authentication. Throws when the server cannot be
     * reached or the body cannot be read to its end.
     */
    public static String readResponse(Context context, HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        Log.d(TAG, "Response code " + status + " for request " + connection.getURL());
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Network.RequestManager.setReauthenticationRequired(true);
        }
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }

    /**
     * The whole stream as UTF-8 text, or null when it cannot be read.
     */
    public static String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "couldn't read the response", e);
            return null;
        }
    }

    public static String decodeResponse(NetworkResponse response) {
        return TextRequest.decodeResponse(response);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GET
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * GETs the URL with the session headers. On a 401 the session is renewed once and the request
     * repeated. Returns the body of a 2xx answer; otherwise throws: NO_INTERNET_CONNECTION when
     * there is no network, SOCKET_TIME_OUT_EXCEPTION on a timeout, and for an error answer the
     * type named by the server's errorCode (or by the status).
     */
    public static String fetch(String url, Context context) throws ServiceException {
        if (context != null && !isConnected(context)) {
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION);
        }
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                prepareGet(connection, context);
                String body = readResponse(context, connection);
                int status = connection.getResponseCode();
                if (status >= 200 && status < 300) {
                    return body;
                }
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED && attempt == 0 && context != null
                        && LoginTask.reauthenticate(context) == ServiceException.ErrorType.NA) {
                    continue;
                }
                throw new ServiceException(body, status);
            } catch (SocketTimeoutException e) {
                throw new ServiceException(ServiceException.ErrorType.SOCKET_TIME_OUT_EXCEPTION, e);
            } catch (UnknownHostException e) {
                throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
            } catch (IOException e) {
                Log.e(TAG, "GET " + url + " failed", e);
                throw new ServiceException(ServiceException.ErrorType.OTHER, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * The body of a successful GET, or null on any failure (the error body instead when
     * returnErrorBody is set and the server answered).
     */
    public static String getResponse(String url, Context context, boolean returnErrorBody) {
        try {
            return fetch(url, context);
        } catch (ServiceException e) {
            Log.w(TAG, "GET " + url + ": " + e.getErrorType() + " " + e.getMessage());
            if (returnErrorBody && e.getStatusCode() > 0) {
                return e.getMessage();
            }
            return null;
        }
    }

    public static String request(String url, Context context) {
        return getResponse(url, context, false);
    }

    public static String getResponseBody(String url, Context context) {
        return getResponse(url, context, false);
    }

    public static String fetchString(String url, Context context) {
        return getResponse(url, context, false);
    }

    public static String httpGet(String url, Context context) {
        return getResponse(url, context, false);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Session
    ////////////////////////////////////////////////////////////////////////////////

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A Volley request was answered 401: renew the session and send it again (without a second
     * re-authentication). When the session cannot be renewed the callback gets the 401.
     */
    public static <T> void reauthenticateAndRetry(final Context context, final ApiRequest<T> apiRequest, final int method,
                                                  final String url, final Map<String, String> headerParams,
                                                  final boolean retryEmptyResponse,
                                                  final ApiRequest.ResponseCallback<T> callback) {
        Network.RequestManager.reauthenticate(context, new Network.ReauthenticationListener() {
            @Override
            public void onReauthenticated() {
                if (method == 1 && apiRequest.getPostBody() != null) {
                    apiRequest.sendPostRequest(url, apiRequest.getPostBody(), callback, false, retryEmptyResponse);
                } else {
                    apiRequest.executeGetRequest(method, url, headerParams, callback, false, retryEmptyResponse);
                }
            }

            @Override
            public void onReauthenticationFailed(ServiceException.ErrorType errorType) {
                if (callback != null) {
                    callback.onError(HttpURLConnection.HTTP_UNAUTHORIZED, errorType.name(), null);
                }
            }
        });
    }

    /**
     * A loader failed with a recoverable error: renew the session and load again. When that fails
     * the loader delivers the error, and its callbacks send the user to the sign-in screen.
     */
    public static <D> void retry(final ResultLoader<D> loader) {
        final Context context = loader.getContext();
        synchronized (RECENT_RETRIES) {
            Long last = RECENT_RETRIES.get(loader);
            long now = System.currentTimeMillis();
            if (last != null && now - last < RETRY_INTERVAL) {
                // retried a moment ago and refused again: the session cannot help, report it
                new Handler(Looper.getMainLooper()).post(() -> loader.errorResolver.deliverResult(loader,
                        ServiceException.ErrorType.LOGIN_AUTH_FAIL, null));
                return;
            }
            RECENT_RETRIES.put(loader, now);
        }
        Network.RequestManager.reauthenticate(context, new Network.ReauthenticationListener() {
            @Override
            public void onReauthenticated() {
                new Handler(Looper.getMainLooper()).post(loader::forceLoad);
            }

            @Override
            public void onReauthenticationFailed(final ServiceException.ErrorType errorType) {
                new Handler(Looper.getMainLooper()).post(() -> loader.errorResolver.deliverResult(loader, errorType, null));
            }
        });
    }

    /**
     * Records the user's answer to the terms. Returns the HTTP status (200 when recorded), or -1
     * when the server could not be reached.
     */
    public static int submitEulaAcceptance(Context context, boolean accepted) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getTermsUrl(context, SessionManager.getUserId(context))).openConnection();
            writeParams(connection, new Pair[]{new Pair<>("accepted", Boolean.toString(accepted))}, context);
            readResponse(context, connection);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                GrantingTicketManager.setEulaAccepted(context, accepted);
            }
            return status;
        } catch (IOException e) {
            Log.e(TAG, "couldn't submit the EULA acceptance", e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Tells the backend that the app is alive on this device. Returns the server's answer.
     */
    public static String sendHeartbeat(Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getHeartbeatUrl(context)).openConnection();
        try {
            String version = "";
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }
            writeParams(connection, new Pair[]{
                    new Pair<>("platform", "android"),
                    new Pair<>("appVersion", version != null ? version : "")
            }, context);
            String body = readResponse(context, connection);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("heartbeat answered " + status + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Helpers
    ////////////////////////////////////////////////////////////////////////////////

    static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
