/*
 * Sends one HTTP request to url with the configured headers and reports the outcome. Success shows
 * a centered toast, an error message from the server shows a dialog, and any other failure runs
 * failureAction. doInBackground only fills a map under the keys success, DialogMessage or failure.
 * onPostExecute chooses the outcome from those keys and then runs onComplete. Callers set url,
 * headers, messages and callbacks on the public fields before starting.
 */
package com.melriro.telematics.network;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.screens.ScreenDialogBuilder;
import com.melriro.telematics.utils.ServiceException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.text.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetCodeTask extends CoroutineAsync<Context, Void, HashMap> {

    /**
     * Runnable that receives the failure text in message just before run is called.
     */
    public abstract static class MessageAction implements Runnable {
        public String message;
    }

    public static final String TAG = "f";

    public String url = null;
    public String successMessage = "Success!";
    public String defaultErrorMessage = "Something went wrong.";
    /**
     * Handed, together with the context, to NetworkUtils.applyRequestHeaders before the request is
     * sent.
     */
    public Pair<String, String> requestHeaders[] = null;

    /**
     * The defaults do nothing, so callers may set only the callbacks they need.
     */
    public Runnable onSuccess = new NoOpRunnable();
    public MessageAction failureAction = new MessageAction() {
        @Override
        public void run() {
        }
    };
    public Runnable onComplete = new NoOpRunnable();

    //storing context in weak reference
    private WeakReference<Context> contextRef;

    private class NoOpRunnable implements Runnable {

        @Override
        public void run() {
        }
    }

    private void showErrorDialog(Context context, String message) {
        ScreenDialogBuilder dialogBuilder = new ScreenDialogBuilder(context);
        dialogBuilder.setMessageText(message);
        dialogBuilder.setOkButton();
        dialogBuilder.setCallback(new ScreenDialogBuilder.OptionalDialogCallback() {
            @Override
            public void onPositive() {
                super.onPositive();
            }
        });
        dialogBuilder.show();
    }


    @Override
    public HashMap<String, String> doInBackground(Context... args) {
        // The first argument must be a Context. It is held weakly and read again in onPostExecute.
        contextRef = new WeakReference<>(args[0]);
        HttpURLConnection connection = null;

        HashMap<String, String> resultObject = new HashMap<>();
        String message;

        try {
            URL apiUrl = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(apiUrl.openConnection());
            NetworkUtils.applyRequestHeaders(connection, requestHeaders, contextRef.get());

            // Opening the input stream sends the request. HttpURLConnection throws IOException
            // here for HTTP error statuses, which moves control to the catch.
            connection.getInputStream();

            // success
            Log.d(TAG, "Response code " + connection.getResponseCode() + " for request " + connection.getURL());
            resultObject.put("success", successMessage);
            return resultObject;
        } catch (IOException ioException) {

            Logger.i(TAG, "An error may have occurred", ioException);

            Logger.debug(TAG, "Error while sending reset code : " + ioException);

            //service may have responded with an error
            if (connection == null || connection.getErrorStream() == null) {
                // Having no connection object or no error body, as with a malformed url or a host
                // that never answers, is reported as no internet connection.
                Logger.warn(TAG, "No network");
                Logger.debug(TAG, "No Network.");
                message = contextRef.get().getString(StringResources.no_internet_connection);
            } else {
                String response = NetworkUtils.readStream(connection.getErrorStream());
                try {
                    JSONObject errorMessage = new JSONObject(response);
                    // The body must be JSON with an errorMessage string. Otherwise DialogMessage
                    // stays unset and only the failure text is used.
                    String errorString = errorMessage.getString("errorMessage");
                    Logger.debug(TAG, "Error message received from server : " + errorString);
                    resultObject.put("DialogMessage", errorString);
                } catch (JSONException ex) {
                    Logger.i(TAG, "received unparsable json from server.", ex);
                }

                int resId = ServiceException.getMessageResId(ServiceException.ErrorType.LOGIN_AUTH_FAIL);
                // The failure text comes from the LOGIN_AUTH_FAIL resource, or from
                // defaultErrorMessage when getMessageResId returns 0 or less.
                message = resId > 0 ? contextRef.get().getString(resId) : defaultErrorMessage;
            }
        }
        resultObject.put("failure", message);
        return resultObject;
    }

    @Override
    public void onPostExecute(HashMap resultObject) {
        // Success also needs the context to be reachable, and onSuccess runs before the toast is
        // built.
        if (resultObject.get("success") != null && contextRef != null && contextRef.get() != null) {
            onSuccess.run();
            Toast toast = Toast.makeText(contextRef.get(), (String) resultObject.get("success"), Toast.LENGTH_LONG);
            // getView can return null on newer Android versions, and then the text is left
            // uncentered.
            TextView message = toast.getView() != null ? (TextView) toast.getView().findViewById(android.R.id.message) : null;
            if (message != null) {
                message.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            toast.show();
        } else if (resultObject.get("DialogMessage") != null && contextRef != null && contextRef.get() != null) {
            // A message from the server takes precedence: it is shown in a dialog, and
            // failureAction itself is not run.
            failureAction.message = (String) resultObject.get("DialogMessage");
            showErrorDialog(contextRef.get(), failureAction.message);

        } else {
            // Reached for network failures, for error bodies that cannot be parsed, and for any
            // result whose context has been released.
            failureAction.message = (String) resultObject.get("failure");
            failureAction.run();
        }
        // Runs after whichever branch was taken.
        onComplete.run();
    }
}
