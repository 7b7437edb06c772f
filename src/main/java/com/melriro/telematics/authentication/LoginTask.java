package com.melriro.telematics.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.Network;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceUtils;

/**
 * Signs in against the backend's session endpoint and keeps the tickets that later requests carry.
 * <ul>
 * <li>With a username and password: POST api/v2/session (username, password, phoneIdentifier).</li>
 * <li>Without: renews the session with the stored ticket granting ticket
 * (POST api/v2/session with ticketGrantingTicketId).</li>
 * </ul>
 * The answer is {"userId", "ticketGrantingTicketId", "serviceTicket", "eulaAccepted"}. The result is
 * an ErrorType: NA on success. When done, the local broadcast {@link #ACTION_LOGIN_FINISHED} is
 * sent.
 */
public class LoginTask extends AsyncTask<Void, Void, ServiceException.ErrorType> {
    private static final String TAG = "LoginTask";

    public static final String ACTION_LOGIN_FINISHED = "ACTION_LOGIN_FINISHED";
    public static final String EXTRA_ERROR_TYPE = "com.melriro.telematics.EXTRA_ERROR_TYPE";

    public interface LoginCallback {
        void onLoginFinished(LoginTask request, ServiceException.ErrorType errorType);
    }

    private final Context context;
    private LoginCallback callback;
    private final String username;
    private final String password;
    private String errorMessage;

    /**
     * Renews the session of the signed-in user.
     */
    public LoginTask(Context context, LoginCallback callback) {
        this(context, null, null, callback);
    }

    /**
     * Signs the user in.
     */
    public LoginTask(Context context, String username, String password, LoginCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
        this.username = username;
        this.password = password;
    }

    @Override
    protected ServiceException.ErrorType doInBackground(Void... voids) {
        try {
            if (username != null) {
                signIn(context, username, password);
            } else {
                renew(context);
            }
            loadProfile(context);
            loadVehicles(context);
            return ServiceException.ErrorType.NA;
        } catch (ServiceException e) {
            errorMessage = e.getStatusCode() > 0 ? e.getMessage() : null;
            return e.getErrorType();
        }
    }

    @Override
    protected void onPostExecute(ServiceException.ErrorType errorType) {
        if (errorType == ServiceException.ErrorType.NA) {
            Network.RequestManager.setReauthenticationRequired(false);
        }
        Intent intent = new Intent(ACTION_LOGIN_FINISHED);
        intent.putExtra(EXTRA_ERROR_TYPE, errorType.ordinal());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        if (callback != null) {
            callback.onLoginFinished(this, errorType);
        }
    }

    /**
     * Hands the result to another screen, such as the sign-in screen made again after a rotation.
     */
    void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * The server's message for a refused sign-in, or null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Whether the server has the user's acceptance of the terms (valid after a successful login).
     */
    public boolean isEulaAccepted() {
        return GrantingTicketManager.isEulaAccepted(context);
    }

    /**
     * Synchronous renewal with the stored ticket granting ticket; NA on success.
     */
    public static ServiceException.ErrorType reauthenticate(Context context) {
        try {
            renew(context);
            return ServiceException.ErrorType.NA;
        } catch (ServiceException e) {
            Log.w(TAG, "session not renewed: " + e.getErrorType());
            return e.getErrorType();
        }
    }

    /**
     * Synchronous sign-in with a username and password.
     */
    public static void signIn(Context context, String username, String password) throws ServiceException {
        String previousUser = SessionManager.getUserId(context);
        JSONObject session = postSession(context, new Pair[]{
                new Pair<>("username", username),
                new Pair<>("password", password),
                new Pair<>("phoneIdentifier", DeviceUtils.getDeviceId(context))
        });
        String userId = storeSession(context, session);
        if (previousUser != null && !previousUser.equals(userId)) {
            SessionManager.getInstance().clearUserProfile(context);
        }
        GrantingTicketManager.setUsername(context, username);
    }

    private static synchronized void renew(Context context) throws ServiceException {
        String tgt = GrantingTicketManager.getTGTid(context);
        if (tgt.isEmpty()) {
            throw new ServiceException(ServiceException.ErrorType.LOGIN_AUTH_FAIL);
        }
        try {
            storeSession(context, postSession(context, new Pair[]{new Pair<>("ticketGrantingTicketId", tgt)}));
        } catch (ServiceException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // the ticket granting ticket is no longer valid: a new sign-in is needed
                GrantingTicketManager.setTickets(context, "", null);
            }
            throw e;
        }
    }

    private static JSONObject postSession(Context context, Pair<String, String>[] params) throws ServiceException {
        if (!NetworkUtils.isConnected(context)) {
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(NetworkUtils.getSessionUrl(context)).openConnection();
            NetworkUtils.writeParams(connection, params, context);
            String body = NetworkUtils.readResponse(context, connection);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                throw new ServiceException(body, status);
            }
            return new JSONObject(body);
        } catch (SocketTimeoutException e) {
            throw new ServiceException(ServiceException.ErrorType.SOCKET_TIME_OUT_EXCEPTION, e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't reach the session endpoint", e);
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } catch (JSONException e) {
            throw new ServiceException(ServiceException.ErrorType.OTHER, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String storeSession(Context context, JSONObject session) throws ServiceException {
        String userId = session.optString("userId", null);
        String serviceTicket = session.optString("serviceTicket", null);
        if (userId == null || serviceTicket == null) {
            throw new ServiceException(ServiceException.ErrorType.OTHER);
        }
        GrantingTicketManager.setTickets(context, session.optString("ticketGrantingTicketId", null), serviceTicket);
        GrantingTicketManager.setEulaAccepted(context, session.optBoolean("eulaAccepted", false));
        SessionManager.setUserId(context, userId);
        SessionManager.getInstance().setCurrentUserId(userId);
        return userId;
    }

    /**
     * Loads the signed-in user's vehicles and selects the first, the one the user owns
     * (Automobiles.vehicleComparator); best effort like the profile.
     */
    private static void loadVehicles(Context context) {
        VehicleRequest.Builder builder = new VehicleRequest.Builder();
        builder.withUserId(SessionManager.getUserId(context));
        Automobiles automobiles = builder.build(context).loadVehicle(context, true);
        if (automobiles != null) {
            automobiles.setSelectedVehicle(automobiles.getFirstVehicle());
        }
    }

    /**
     * Keeps the signed-in user's profile (best effort: a failure leaves the stored one).
     */
    private static void loadProfile(Context context) {
        String userId = SessionManager.getUserId(context);
        String json = NetworkUtils.getResponse(NetworkUtils.getUserProfileUrl(context, userId), context, false);
        if (json != null) {
            try {
                UserProfile profile = new UserProfile(json);
                profile.init(context);
                SessionManager.getInstance().saveUserProfile(context, profile);
            } catch (RuntimeException e) {
                Log.w(TAG, "couldn't read the user profile", e);
            }
        }
    }
}
