/*
 * Runs a password change on a background thread inside a retained fragment with no view, and
 * reports the outcome to whichever host is attached when the change ends. onCreate starts the work
 * once, and a worker thread calls changePassword and posts the result to the main thread for
 * deliver. If no host is attached at that moment, deliver parks the result, and onAttach hands it
 * to the next host that implements the callbacks. Callbacks therefore run on the main thread.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A fragment without a view that changes the password (arguments "old_pass" and "new_pass") and
 * survives the recreation of its host, which implements ChangePasswordCallbacks.
 * POST api/v2/users/{userId}/password with currentPassword and newPassword; 200 means changed.
 */
public class ChangePasswordTaskFragment extends Fragment {
    private static final String TAG = "ChangePasswordTask";

    /**
     * changePassword returns one of these codes or a ServiceException.ErrorType ordinal.
     */
    public static final int RESULT_CHANGED = 0;
    public static final int RESULT_NO_NETWORK = 100;
    public static final int RESULT_FAILED = 101;
    public static final int RESULT_PASSWORD_REQUIRED = 1000;

    private ChangePasswordCallbacks callbacks;
    /**
     * Non-null only while a result is waiting for a host. The type is a boxed Integer so that null
     * can mean nothing is pending.
     */
    private Integer pendingResult;
    private boolean pendingIsError;
    /**
     * Guards against starting a second change if onCreate runs again on this instance.
     */
    private boolean started;
    /**
     * Marked volatile because the worker thread writes it and the host reads it on the main
     * thread.
     */
    private volatile String errorMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callbacks leaves callbacks null, so any result stays
        // pending.
        if (context instanceof ChangePasswordCallbacks) {
            callbacks = (ChangePasswordCallbacks) context;
            // Hands over a result that finished while no host was attached, for example during
            // host recreation.
            if (pendingResult != null) {
                deliver(pendingResult, pendingIsError);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, along with started and any pending result, across
        // recreation of the host.
        setRetainInstance(true);
        if (!started) {
            started = true;
            Bundle args = getArguments();
            final String oldPassword = args != null ? args.getString("old_pass") : null;
            final String newPassword = args != null ? args.getString("new_pass") : null;
            // The worker gets the application context so the thread holds no reference to the
            // host.
            final Context appContext = requireContext().getApplicationContext();
            // onAttach runs before onCreate, so a host that implements the callbacks hears about
            // the start before the thread begins.
            if (callbacks != null) {
                callbacks.onPasswordChangeStarted();
            }
            new Thread(() -> {
                int result = changePassword(appContext, oldPassword, newPassword);
                // Posting to the main looper keeps deliver on the main thread, where callbacks is
                // set and cleared. Any result other than 0 goes to onPasswordChangeError.
                new Handler(Looper.getMainLooper()).post(() -> deliver(result, result != RESULT_CHANGED));
            }, "change-password").start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a result finishing later is held in pendingResult instead of being sent
        // to a departed host.
        callbacks = null;
    }

    private void deliver(int result, boolean isError) {
        if (callbacks == null) {
            pendingResult = result;
            pendingIsError = isError;
            return;
        }
        // Cleared before the callback so the same result is not delivered again at the next
        // attach.
        pendingResult = null;
        if (isError) {
            callbacks.onPasswordChangeError(result);
        } else {
            callbacks.onPasswordChangeResult(result);
        }
    }

    /**
     * The server's message for a refused change (e.g. its password policy), or null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    int changePassword(Context context, String oldPassword, String newPassword) {
        // Checked before any network use, so an empty field never reaches the server.
        if (oldPassword == null || oldPassword.isEmpty() || newPassword == null || newPassword.isEmpty()) {
            return RESULT_PASSWORD_REQUIRED;
        }
        if (!NetworkUtils.isConnected(context)) {
            return RESULT_NO_NETWORK;
        }
        HttpURLConnection connection = null;
        try {
            // The base URL is concatenated directly with "api/v2/...", so it must end with a
            // slash.
            String url = NetworkUtils.getBaseUrl(context) + "api/v2/users/" + SessionManager.getUserId(context) + "/password";
            connection = (HttpURLConnection) new URL(url).openConnection();
            NetworkUtils.writeParams(connection, new Pair[]{
                    new Pair<>("currentPassword", oldPassword),
                    new Pair<>("newPassword", newPassword)
            }, context);
            String body = NetworkUtils.readResponse(context, connection);
            int status = connection.getResponseCode();
            // Both 200 and 204 count as changed.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) {
                return RESULT_CHANGED;
            }
            ServiceException error = new ServiceException(body, status);
            errorMessage = error.getMessage();
            // ErrorType.OTHER becomes RESULT_FAILED, and every other type is reported by its
            // ordinal, so reordering ErrorType changes the numbers hosts receive.
            return error.getErrorType() == ServiceException.ErrorType.OTHER ? RESULT_FAILED : error.getErrorType().ordinal();
        } catch (IOException e) {
            Log.e(TAG, "couldn't change the password", e);
            // Every I/O failure, including a malformed URL (MalformedURLException is an
            // IOException), is reported as no network.
            return RESULT_NO_NETWORK;
        } finally {
            if (connection != null) {
                // Once a connection exists, disconnect runs on every path, including success, a
                // refused change and an exception.
                connection.disconnect();
            }
        }
    }
}
