/*
 * Base for API calls over Volley: a subclass supplies parseResponse and may override
 * getRequestHeaders. The GET-style senders all funnel into executeGetRequest, while
 * sendPostRequest builds its own request around a JSON body. Both map the outcome onto a
 * ResponseCallback, tag the request with this instance, set the same retry policy and enqueue it
 * as a QueuedRequest on Network.requestQueue. A 401 AuthFailureError goes to
 * NetworkUtils.reauthenticateAndRetry when authenticate is set. Other failures and empty results
 * reach onError with a status code and a ServerError parsed from the body.
 */
package com.melriro.telematics.base.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melriro.telematics.network.Network;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.QueuedRequest;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TextRequest;
import com.melriro.telematics.network.VolleyManager;

import app.text.log.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * Executes a network request on API
 * @param <ResponseDataType> Data type parsed from the server response
 */
public abstract class ApiRequest<ResponseDataType> {
    private static final String TAG = "a";
    /**
     * Used to reach the Volley queue in cancel, to re-authenticate and to build each
     * QueuedRequest.
     */
    protected Context mContext;
    /**
     * One value for every GET and POST built here, passed with 1 and 1.0F to DefaultRetryPolicy.
     */
    protected static final int TIMEOUT = 10000;
    /**
     * Written by sendPostRequest and read back through getPostBody; a later sendPostRequest on the
     * same instance replaces it.
     */
    private JSONObject postBody;

    public ApiRequest(Context context) {
        mContext = context;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Callback interface to return requested data
    ////////////////////////////////////////////////////////////////////////////////
    public interface ResponseCallback<ResponseDataType> {
        /**
         * Also receives null when parseResponse returns null and shouldRetryEmptyResponse is
         * false.
         */
        void onSuccess(final ResponseDataType data);
        /**
         * code is the status, 204 for an empty result, or 0 when the error carried no networkResponse. errorCode
         * and errorMessage may be null.
         */
        void onError(int code, String errorCode, String errorMessage);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // URL helpers
    ////////////////////////////////////////////////////////////////////////////////

    public static StringBuilder buildApiV2Url(final Context context) {
        // Appends "api/v2" to the base URL with no separator. Each call returns a new builder, so
        // a caller can append its path without affecting other URLs.
        return new StringBuilder(NetworkUtils.getBaseUrl(context))
                .append("api/v2");
    }

    public static StringBuilder buildApiUrl(final Context context) {
        return new StringBuilder(NetworkUtils.getBaseUrl(context))
                .append("api");
    }

    /**
     * Instance forms of the two builders, using mContext.
     */
    public StringBuilder getApiV2Url() {
        return buildApiV2Url(mContext);
    }

    public StringBuilder getApiUrl() {
        return buildApiUrl(mContext);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Error handling and response callback helpers
    ////////////////////////////////////////////////////////////////////////////////

    private ServerError parseNetworkError(NetworkResponse networkResponse)
    {
        // The success listener passes a null response here for its empty case, so a
        // NullPointerException while decoding or parsing is caught and yields a ServerError whose
        // fields are null.
        ServerError serverError;

        try {
            String responseString = TextRequest.decodeResponse(networkResponse);
            serverError = parseServerError(responseString);
        } catch(NullPointerException exception) {
            serverError = new ServerError();
        }

        return serverError;
    }

    /**
     * Never returns null. Gson gives null for null or empty input, and a JsonParseException is caught;
     * both yield a ServerError with null code and message.
     */
    public static ServerError parseServerError(String serverDetails) {
        ServerError serverError;
        try {
            // Gson fills errorCode and errorMessage from JSON keys with those names and ignores
            // other keys, so an object lacking them gives null fields.
            serverError = new Gson().fromJson(serverDetails, ServerError.class);
            if (serverError == null) {
                return new ServerError();
            }
        } catch (JsonParseException e) {
            serverError = new ServerError();
        }
        return serverError;
    }

    private ServerError parseServerErrorBytes(byte[] rawData) {
        ServerError serverError;
        if(rawData != null) {
            // The bytes become text in the platform default charset before parsing.
            String responseString = new String(rawData);
            serverError = parseServerError(responseString);
        } else {
            serverError = new ServerError();
        }

        return serverError;
    }


    /**
     * Cancels request using its tag
     */
    public void cancel() {
        // Cancels the requests on the VolleyManager queue whose tag is this instance; every
        // request built here is tagged that way.
        VolleyManager.getInstance(mContext).getRequestQueue().cancelAll(this);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Support for different types of requests
    ////////////////////////////////////////////////////////////////////////////////

    public void sendGetRequest(final int requestType, final String url,
                                             final ResponseCallback<ResponseDataType> callback) {
        // Authentication on, no headers, and a null parse result is reported as an error.
        executeGetRequest(requestType, url, null, callback, true, true);

    }

    /**
     * shouldRetry is passed on as shouldRetryEmptyResponse; authentication stays on.
     */
    public void sendGetRequestWithAuthRetry(final int requestType, final String url,
                               final ResponseCallback<ResponseDataType> callback, boolean shouldRetry) {
        executeGetRequest(requestType, url, null, callback, true, shouldRetry);
    }

    /**
     * headerParams go to the request and, on a 401, to the re-authentication retry.
     */
    public void sendGetRequestWithHeaders(final int requestType, final String url, Map<String, String> headerParams,
                               final ResponseCallback<ResponseDataType> callback, boolean shouldRetry) {
        executeGetRequest(requestType, url, headerParams, callback, true, shouldRetry);
    }

    /**
     * Same as sendGetRequest.
     */
    public void send(final int requestType, final String url, final ResponseCallback<ResponseDataType> callback) {
        sendGetRequest(requestType, url, callback);
    }

    /**
     * Same as sendGetRequestWithAuthRetry.
     */
    public void sendRequest(final int requestType, final String url,
                            final ResponseCallback<ResponseDataType> callback, boolean shouldRetry) {
        sendGetRequestWithAuthRetry(requestType, url, callback, shouldRetry);
    }

    /**
     * Same as executeGetRequest; params are sent as the form body of a POST.
     */
    public void executeRequest(final int requestType, final String url, Map<String, String> params,
                               final ResponseCallback<ResponseDataType> callback,
                               final boolean authenticate, final boolean shouldRetryEmptyResponse) {
        executeGetRequest(requestType, url, params, callback, authenticate, shouldRetryEmptyResponse);
    }

    /**
     * The JSON body of the last sendPostRequest, so that a retry after re-authentication sends it
     * again.
     */
    public JSONObject getPostBody() {
        return postBody;
    }

    /**
     * requestType is the Volley method code handed to TextRequest. Outcomes, each skipped when
     * callback is null: a null or 204 response gives onError(204, ...). A parsed value gives
     * onSuccess, and so does a null one when shouldRetryEmptyResponse is false; otherwise null
     * gives onError(204, ...). A 401 AuthFailureError re-authenticates, or gives onError(401,
     * null, null) when authenticate is false. Any other error with a response gives its status and
     * ServerError. An error with no response gives onError(0, null, null).
     */
    public void executeGetRequest(final int requestType,
                                final String url, Map<String, String> headerParams,
                                final ResponseCallback<ResponseDataType> callback,
                                final boolean authenticate,
                                final boolean shouldRetryEmptyResponse) {
        Logger.info(TAG, "Http request to " + url);

        TextRequest request = new TextRequest(
                requestType,
                url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse networkResponse) {
                        // A 204 is reported before parseResponse runs, so parseResponse is never
                        // called for it.
                        if(networkResponse == null || (networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                            Logger.debug(TAG, "Empty response");

                            if (callback != null) {
                                ServerError serverError = parseNetworkError(networkResponse);
                                callback.onError(HttpURLConnection.HTTP_NO_CONTENT, serverError.getErrorCode(), serverError.getErrorMessage());
                            }

                            return;
                        }

                        Logger.debug(TAG, "Response code " + networkResponse.statusCode + " for request " + url);

                        ResponseDataType response = parseResponse(networkResponse);
                        // Example: shouldRetryEmptyResponse true and parseResponse returning null
                        // for a 200 leads to onError(204, ...) rather than onSuccess(null).
                        if (response != null || !shouldRetryEmptyResponse) {
                            Logger.debug(TAG, "Request successfully completed");

                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            Logger.debug(TAG, "Empty response");

                            if (callback != null) {
                                ServerError serverError = parseNetworkError(networkResponse);
                                callback.onError(HttpURLConnection.HTTP_NO_CONTENT, serverError.getErrorCode(), serverError.getErrorMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            // error has networkResponse
                            Logger.debug(TAG, "Response code " + error.networkResponse.statusCode + " for request " + url);

                            // Only a 401 carried by an AuthFailureError leads to reauthentication. A
                            // 401 of any other error type takes the generic branch below.
                            if( (error instanceof AuthFailureError) && (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                                Logger.error(TAG, "Authentication error: " + error.getMessage());

                                // NetworkUtils gets this instance with the method, URL, headers,
                                // shouldRetryEmptyResponse and callback so it can send the same
                                // request again; no callback is invoked here. When authenticate is
                                // false the 401 goes to the callback with null details, which
                                // AuthErrorCallback turns into a return to LogonActivity.
                                if(authenticate) {
                                    // Authentication error has occurred when sending the HTTP request
                                    NetworkUtils.reauthenticateAndRetry(mContext, ApiRequest.this, requestType, url, headerParams, shouldRetryEmptyResponse, callback);
                                } else {
                                    if(callback != null) {
                                        callback.onError(HttpURLConnection.HTTP_UNAUTHORIZED, null, null);
                                    }
                                }
                            } else {

                                Logger.error(TAG, "Unable to load data: " + error.getMessage() + "\nStatus:" + error.networkResponse.statusCode);
                                // Example: a 500 whose body has errorCode and errorMessage keys
                                // gives onError(500, those values). A malformed or non-object body
                                // gives onError(500, null, null), as parseServerError catches the
                                // parse failure.
                                ServerError serverError = parseServerErrorBytes(error.networkResponse.data);
                                Logger.error(TAG, "Error code: " + serverError.getErrorCode() + "\nError message:" + serverError.getErrorMessage());

                                if (callback != null) {
                                    callback.onError(error.networkResponse.statusCode, serverError.getErrorCode(), serverError.getErrorMessage());
                                }
                            }
                        } else {
                            // Code 0 with null details means the error carried no networkResponse, so there is
                            // no status or body to report.
                            Logger.error(TAG, "Unable to load data: " + error.getClass().getSimpleName() + "\n" + error.getMessage());

                            if (callback != null) {
                                callback.onError(0, null, null);
                            }
                        }
                    }
                }
        );

        // getRequestHeaders supplies extra headers on top of headerParams; the base version
        // returns null.
        request.setHeaderParams(headerParams);
        request.setExtraHeaders(getRequestHeaders());

        // The tag is what cancel() matches on.
        request.setTag(this);
        // Under Volley's DefaultRetryPolicy this allows one retry. With multiplier 1.0 the first
        // attempt times out after 10000 ms, and the retry's timeout grows by 10000 × 1.0 to 20000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, 1.0F));

        // Requests are not added to Volley directly; each is wrapped with mContext and queued on
        // Network.requestQueue.
        QueuedRequest queuedRequest = new QueuedRequest(mContext, request, RequestType.Volley, null);
        Network.requestQueue.enqueue(queuedRequest);
    }

    /**
     * Same outcome mapping as executeGetRequest for a POST (Volley method 1) whose body is
     * body.toString(), so body must be non-null. A re-authentication retry is requested with
     * method 1 and null headers, since this method takes none.
     */
    public void sendPostRequest(final String url, final JSONObject body,
                                final ResponseCallback<ResponseDataType> callback,
                                boolean authenticate,
                                boolean shouldRetryEmptyResponse) {
        Logger.debug(TAG, "Http request to " + url);

        TextRequest request = new TextRequest(
                1, // POST
                url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse networkResponse) {
                        if(networkResponse == null || (networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                            Logger.debug(TAG, "Empty response");

                            if (callback != null) {
                                ServerError serverError = parseNetworkError(networkResponse);
                                callback.onError(HttpURLConnection.HTTP_NO_CONTENT, serverError.getErrorCode(), serverError.getErrorMessage());
                            }

                            return;
                        }

                        Logger.debug(TAG, "Response code " + networkResponse.statusCode + " for request " + url);

                        ResponseDataType response = parseResponse(networkResponse);
                        if (response != null || !shouldRetryEmptyResponse) {
                            Logger.debug(TAG, "Request successfully completed");

                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            Logger.debug(TAG, "Empty response");

                            if (callback != null) {
                                ServerError serverError = parseNetworkError(networkResponse);
                                callback.onError(HttpURLConnection.HTTP_NO_CONTENT, serverError.getErrorCode(), serverError.getErrorMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            // error has networkResponse
                            Logger.debug(TAG, "Response code " + error.networkResponse.statusCode + " for request " + url);

                            if( (error instanceof AuthFailureError) && (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                                Logger.error(TAG, "Authentication error: " + error.getMessage());

                                if(authenticate) {
                                    // Authentication error has occurred when sending the HTTP request
                                    NetworkUtils.reauthenticateAndRetry(mContext, ApiRequest.this, 1, url, null, shouldRetryEmptyResponse, callback);
                                } else {
                                    if(callback != null) {
                                        callback.onError(HttpURLConnection.HTTP_UNAUTHORIZED, null, null);
                                    }
                                }
                            } else {

                                Logger.error(TAG, "Unable to load data: " + error.getMessage() + "\nStatus:" + error.networkResponse.statusCode);
                                ServerError serverError = parseServerErrorBytes(error.networkResponse.data);
                                Logger.error(TAG, "Error code: " + serverError.getErrorCode() + "\nError message:" + serverError.getErrorMessage());

                                if (callback != null) {
                                    callback.onError(error.networkResponse.statusCode, serverError.getErrorCode(), serverError.getErrorMessage());
                                }
                            }
                        } else {
                            Logger.error(TAG, "Unable to load data: " + error.getClass().getSimpleName() + "\n" + error.getMessage());

                            if (callback != null) {
                                callback.onError(0, null, null);
                            }
                        }
                    }
                }
        );

        // Stored before enqueueing, so it is in place before any listener, including the
        // re-authentication path, can run.
        postBody = body;
        request.setBody(body.toString());
        // No header map is set for POSTs; only getRequestHeaders' extras apply.
        request.setExtraHeaders(getRequestHeaders());

        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, 1.0F));

        QueuedRequest queuedRequest = new QueuedRequest(mContext, request, RequestType.Volley, null);
        Network.requestQueue.enqueue(queuedRequest);

    }


    ////////////////////////////////////////////////////////////////////////////////
    // Abstract methods: needed to make correct HTTP requests
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Parses the server response
     * @param iNetworkResponse The networkResponse given by server
     */
    protected abstract ResponseDataType parseResponse(NetworkResponse iNetworkResponse);

    /**
     * Default request headers don't need to be overwritten
     */
    protected Map<String, String> getRequestHeaders() {
        // Default request headers don't need to be overwritten
        return null;
    }
}
