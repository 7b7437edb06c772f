package com.melriro.telematics.network;

import android.content.Context;

import com.android.volley.Request;
import com.melriro.telematics.data.GrantingTicketManager;

import java.util.Locale;
import java.util.Map;

/**
 * Adds the session headers to every Volley request just before it is sent (see
 * VolleyManager.SslHurlStack), the same ones NetworkUtils.applyHeaders puts on HttpURLConnection
 * requests.
 */
public class RequestInterceptor {

    public void intercept(Request<?> request, Map<String, String> headers, Context context) {
        if (headers == null || context == null) {
            return;
        }
        if (!headers.containsKey("Accept-Language")) {
            headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        }
        String ticket = GrantingTicketManager.getServiceTicket(context);
        if (ticket != null && !ticket.isEmpty()) {
            headers.put(NetworkUtils.AUTH_HEADER, NetworkUtils.AUTH_SCHEME + ticket);
        }
    }
}
