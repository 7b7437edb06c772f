/*
 * Process-wide holder of one Volley RequestQueue and one ImageLoader, built on the application
 * context. The queue uses SslHurlStack, which lets the request interceptor edit a copy of the
 * headers before sending and gives HTTPS connections the socket factory from NetworkUtils. The
 * image loader shares the queue and caches bitmaps in a BitmapLruCache until resetImageLoader
 * replaces both.
 */
package com.melriro.telematics.network;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static final String TAG = "i";

    private static VolleyManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private BitmapLruCache imageCache;
    /**
     * Static, and set in the constructor before getRequestQueue runs, because getRequestQueue
     * reads it.
     */
    private static Context appContext;

    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        imageCache = new BitmapLruCache();
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    /**
     * Only the first caller's context is used, and later contexts are ignored once the instance
     * exists.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context.getApplicationContext());
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Context context = appContext.getApplicationContext();
            requestQueue = Volley.newRequestQueue(context, new SslHurlStack(context));
        }
        return requestQueue;
    }

    public void resetImageLoader() {
        // Drops every cached bitmap. Anyone still holding the old ImageLoader keeps using the old
        // cache.
        imageCache = new BitmapLruCache();
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    public static class SslHurlStack extends HurlStack {

        private final Context context;

        public SslHurlStack(Context context) {
            this.context = context;
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
            // let interceptor update headers
            RequestInterceptor requestInterceptor = NetworkUtils.getRequestInterceptor();
            // Volley may hand over an unmodifiable map (no cache entry): add the headers to a copy
            Map<String, String> headers = new java.util.HashMap<>(additionalHeaders);
            // The interceptor sees both the request and the copy, and its changes reach super
            // through that map.
            requestInterceptor.intercept(request, headers, context);

            return super.executeRequest(request, headers);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // Super opens the connection. Only HTTPS connections get the custom factory, and plain
            // HTTP connections are returned as they are.
            HttpURLConnection connection = super.createConnection(url);

            if (connection instanceof HttpsURLConnection) {
                try {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(NetworkUtils.createTlsSocketFactory(context));

                } catch (Exception e) {
                    // On any failure the connection keeps its default SSL socket factory, and the
                    // request still goes out.
                    Log.e(VolleyManager.TAG, "couldn't init ssl socket factory");
                }
            }

            return connection;
        }
    }
}
