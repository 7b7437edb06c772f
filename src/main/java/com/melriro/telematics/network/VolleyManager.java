package com.melriro.telematics.network;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;

public class VolleyManager {
    private static final String TAG = "i";

    private static VolleyManager instance;
    private e.a.a.m_2 requestQueue;
    private com.android.volley.toolbox.h_2 imageLoader;
    private BitmapLruCache imageCache;
    private static Context appContext;

    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        imageCache = new BitmapLruCache();
        imageLoader = new com.android.volley.toolbox.h_2(requestQueue, imageCache);
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context.getApplicationContext());
        }

        return instance;
    }

    public <T> void addToRequestQueue(e.a.a.l_2<T> req) {
        getRequestQueue().a(req);
    }

    public com.android.volley.toolbox.h_2 getImageLoader() {
        return imageLoader;
    }

    public e.a.a.m_2 getRequestQueue() {
        if (requestQueue == null) {
            Context context = appContext.getApplicationContext();
            requestQueue = com.android.volley.toolbox.o_2.b(context, new SslHurlStack(context));
        }
        return requestQueue;
    }

    public void resetImageLoader() {
        imageCache = new BitmapLruCache();
        imageLoader = new com.android.volley.toolbox.h_2(requestQueue, imageCache);
    }

    public static class SslHurlStack extends com.android.volley.toolbox.g_2 {

        private final Context context;

        public SslHurlStack(Context context) {
            this.context = context;
        }

        @Override
        public HttpResponse a(e.a.a.l_2<?> request, Map<String, String> additionalHeaders) {
            // let interceptor update headers
            RequestInterceptor requestInterceptor = NetworkUtils.getRequestInterceptor();
            requestInterceptor.intercept(request, additionalHeaders, context);

            return super.a(request, additionalHeaders);
        }

        @Override
        protected HttpURLConnection c(URL url) throws IOException {
            HttpURLConnection socket = super.c(url);

            if (socket instanceof HttpsURLConnection) {
                try {
                    ((HttpsURLConnection) socket).setSSLSocketFactory(NetworkUtils.createTlsSocketFactory(context));

                } catch (Exception e) {
                    Log.e(VolleyManager.TAG, "couldn't init ssl socket factory");
                }
            }

            return socket;
        }
    }
}
