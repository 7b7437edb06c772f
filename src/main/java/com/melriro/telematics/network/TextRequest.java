package com.melriro.telematics.network;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TextRequest extends e.a.a.l_2<e.a.a.i_2> {

    private final e.a.a.n_2.b<e.a.a.i_2> listener;

    private Map<String, String> params;
    private Map<String, String> extraHeaders;
    private String body;

    public TextRequest(int method, String url, e.a.a.n_2.b<e.a.a.i_2> listener, e.a.a.n_2.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public static String decodeResponse(e.a.a.i_2 response) {
        String charSet;
        try {
            charSet = com.android.volley.toolbox.e_2.b(response.c);
            return new String(response.b, charSet);
        }
        catch (UnsupportedEncodingException e) {
            return new String(response.b);
        }
    }

    @Override
    protected e.a.a.n_2<e.a.a.i_2> F(e.a.a.i_2 response) {
        return e.a.a.n_2.c(response, com.android.volley.toolbox.e_2.a(response));
    }

    @Override
    protected void f(e.a.a.i_2 response) {
        listener.a(response);
    }

    @Override
    protected Map<String, String> p() {
        return this.params;
    }

    @Override
    public Map<String, String> n() {
        Map<String, String> headers = super.n();

        if (headers == null || headers.size() == 0) {
            headers = new HashMap<>();
        }

        if (extraHeaders != null) {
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

    @Override
    public byte[] j() {
        if (body != null) {
            try {
                return body.getBytes(q());
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return super.j();
    }

    @Override
    public String k() {
        String contentType = super.k();

        if (body != null) {
            contentType = "application/json; charset=" + q();
        }

        return contentType;
    }
}
