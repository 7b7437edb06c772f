/*
 * Fetches password rules from the server through Volley: the readable complexity message, and the
 * regular expression that passwords must match. Both requests go through VolleyManager's queue and
 * answer later through small callback interfaces, so neither fetch returns a value directly.
 * matchesPattern checks an input against a given regex.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.VolleyManager;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPolicyHelper {
    private final static String TAG = "d";

    /**
     * Gets the password complexity requirement message from the server.
     * @param context The context.
     * @param callback A callback providing the message to the caller.
     */
    public static void fetchPasswordPolicyMessage(final Context context, final PasswordErrorCallback callback) {
        // The path ends in the i18n key of the message, and the JSON reply is read for its body
        // field.
        String url = NetworkUtils.getBaseUrl(context) + "api/system/i18nContent/account.message.error.passwordPolicyValidation";

        JsonObjectRequest volleyJsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // getString throws JSONException when body is missing, which ends in
                            // onError below rather than onMessage.
                            String body = response.getString("body");
                            if ((callback != null))
                            {
                                // An empty body counts as an error, so onMessage only receives
                                // non-empty text.
                                if (body != null && !body.isEmpty())
                                {
                                    callback.onMessage(body);
                                }
                                else
                                {
                                    callback.onError();
                                }
                            }
                        }
                        catch (JSONException ex)
                        {
                            Log.e(TAG, "Failed to parse password complexity message", ex);
                            if ((callback != null))
                            {
                                callback.onError();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network and server errors are only logged; the callback gets neither
                        // onMessage nor onError, so a caller waiting on it may never hear back.
                        Log.i(TAG, "Unable to get Password complexity message from server");
                    }
                });

        VolleyManager.getInstance(context).addToRequestQueue(volleyJsonObjectRequest);
    }

    /**
     * Gets the mobile compatible password complexity regular expression from the server.
     * @param mContext The context.
     * @param callback A callback providing the regex to the caller.
     */
    public static void fetchPasswordRegex(Context mContext, final PasswordRegexCallback callback)
    {
        String url = NetworkUtils.getBaseUrl(mContext) + "api/system/capability/passwordTemplate";

        // The application context is taken up front so the error toast does not hold on to the
        // calling Activity.
        final Context appContext = mContext.getApplicationContext();
        JsonArrayRequest volleyJsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try
                        {
                            // The reply is an array of key/value objects. Every entry whose key is
                            // PASSWORD_VALIDATION_REGEX triggers onRegex, so duplicate entries
                            // produce several calls and a reply without that key produces none.
                            for (int i = 0; i < response.length(); i++)
                            {
                                // An entry without a key or value throws JSONException, which
                                // stops the scan of the remaining entries.
                                if (response.getJSONObject(i).getString("key").equals("PASSWORD_VALIDATION_REGEX"))
                                {
                                    String temp = response.getJSONObject(i).getString("value");
                                    if (temp != null)
                                    {
                                        if (callback != null)
                                        {
                                            callback.onRegex(temp);
                                        }
                                    }
                                }
                            }
                        }
                        catch (JSONException ex)
                        {
                            // Parse failures are only logged; the callback is not told.
                            Log.e(TAG, "Failed to parse password complexity regex", ex);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (appContext == null)
                        {
                            return;
                        }

                        // Timeouts and connectivity failures show the network error text; any
                        // other failure, such as a server error status, shows the generic error
                        // text.
                        if (error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NetworkError)
                        {
                            Toast.makeText(appContext, appContext.getString(StringResources.error_network), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(appContext, appContext.getString(StringResources.error_occurred), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        VolleyManager.getInstance(mContext).addToRequestQueue(volleyJsonArrayRequest);
    }

    /**
     * Pattern.matches requires the whole input to match. For example, the pattern [a-z]+ accepts
     * abc but rejects abc1. A null pattern gives false, a null input throws, and an invalid
     * pattern throws PatternSyntaxException.
     */
    public static boolean matchesPattern(String pattern, String input)
    {
        if (pattern != null)
        {
            return Pattern.matches(pattern, input);
        }
        else
        {
            return false;
        }
    }

    /**
     * When a reply arrives, exactly one of these is called; after a network error, neither is.
     */
    public interface PasswordErrorCallback {
        void onMessage(String message);
        void onError();
    }

    public interface PasswordRegexCallback {
        void onRegex(String regex);
    }
}
