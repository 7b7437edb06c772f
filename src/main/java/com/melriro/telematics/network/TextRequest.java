/*
 * Volley request that hands the raw NetworkResponse to its listener and leaves decoding to the
 * caller through decodeResponse. It sends either a raw JSON string body or form params, and it
 * merges extra headers into Volley's own headers. Set these values before the request is queued,
 * because Volley reads the headers and body when it sends.
 */
package com.melriro.telematics.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TextRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;

    private Map<String, String> params;
    private Map<String, String> extraHeaders;
    private String body;

    public TextRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public static String decodeResponse(NetworkResponse response) {
        String charSet;
        try {
            // The charset comes from the Content-Type header, or Volley's default when the header
            // names none. An unsupported charset name falls back to the platform default.
            charSet = HttpHeaderParser.parseCharset(response.headers);
            return new String(response.data, charSet);
        }
        catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response passes through unchanged, and only the cache entry is derived from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // An empty map from super is replaced by a new HashMap so that putAll has a writable
        // target.
        if (headers == null || headers.size() == 0) {
            headers = new HashMap<>();
        }

        if (extraHeaders != null) {
            // Extra headers overwrite any headers of the same name from super.
            headers.putAll(extraHeaders);
        }

        return headers;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * The parameters sent as the form body of a POST (ApiRequest's "header params").
     */
    public void setHeaderParams(Map<String, String> params) {
        setParams(params);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A set body takes precedence over params. If the encoding is unsupported, the form body
        // built from params by super is sent instead.
        if (body != null) {
            try {
                return body.getBytes(getParamsEncoding());
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        String contentType = super.getBodyContentType();

        if (body != null) {
            // Example: with Volley's default params encoding of UTF-8, this gives
            // application/json; charset=UTF-8.
            contentType = "application/json; charset=" + getParamsEncoding();
        }

        return contentType;
    }
}
