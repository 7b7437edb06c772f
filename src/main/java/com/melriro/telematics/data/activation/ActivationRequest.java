/*
 * Talks to the activation endpoint, whose URL the Builder builds from the base URL plus
 * "/activation". activate, respondToActivation, resendActivation and validateActivation each open
 * a connection to getCurrentUrl(), write a Pair array with NetworkUtils.writeParams, read the body
 * and then check the status. A status they do not accept throws ServiceException with the body,
 * any other IOException becomes NO_INTERNET_CONNECTION, and the connection is disconnected in
 * finally. activate gets its parameters from openActivationConnection; the other three use
 * buildActivationParams. Both prefix the account id based on the API version and login type.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HttpURLConnection wrapper to perform requests at the activation endpoint
 */
public class ActivationRequest extends HttpRequest {

    private static final String TAG = "a";

    /**
     * Extracts the "userId" field from the activation response
     */
    private String parseUserId(String jsonResponse) throws JSONException {
        // getString throws JSONException when the body is not a JSON object or has no "userId"
        // key. validateActivation catches that exception.
        JSONObject response = new JSONObject(jsonResponse);
        return response.getString("userId");
    }


    /**
     * Opens a connection to the activation url and writes the user information to it
     */
    private HttpURLConnection openActivationConnection(Context context, String phoneIdentifier,
                                                       AccountActivationInfo info) throws IOException {
        // Builds the full activate parameter list, opens the connection and writes the list to it.
        // The caller still has to read the response. Ownership comes from info.isOwner();
        // buildActivationParams takes it as an argument instead.
        AppConfig appConfig = AppConfig.getInstance(context);

        final AppConfig.LoginType loginType = appConfig.getLoginType();
        final String prefix;

        // For API versions below 3.0, the id is tagged with its kind. A non-owner always gets
        // "phoneNumber,". An owner gets the tag that matches the login type, or none at all.
        // Example: version 2.0, an owner, POLICY_NUMBER login and account "P1" give
        // "policyNumber,P1". Version 3.0 and above sends the id bare.
        if (appConfig.getVersion() < 3.0) {
            if (!info.isOwner() || loginType == AppConfig.LoginType.PHONE_NUMBER) {
                prefix = "phoneNumber,";
            } else {
                if (loginType == AppConfig.LoginType.POLICY_NUMBER) {
                    prefix = "policyNumber,";
                } else {
                    prefix = "";
                }
            }
        } else {
            prefix = "";
        }

        // The action depends only on self-enrollment, so activate sends the same action whatever
        // the login type.
        String action = appConfig.isSelfEnrollment() ? "acceptAndActivate" : "activate";
        final String accountId = prefix + info.getAccountId();

        final List<Pair> params = new ArrayList<>();

        if (!org.apache.commons.lang3.StringUtils.isEmpty(info.getAlias())) {

            /**
             * If an alias is available, we use "newUserName"
             */
            params.add(new Pair("newUserName", info.getAlias()));
        }

        // These four pairs are always sent, in this order, after the optional newUserName. The
        // label is sent as the new password.
        params.add(new Pair("newPassword", info.getLabel()));
        params.add(new Pair("activationId", accountId));
        params.add(new Pair("activationCode", info.getActivationCode()));
        params.add(new Pair("phoneIdentifier", phoneIdentifier));

        /**
         * Send in the "activation" action
         */
        params.add(new Pair("action", action));

        /**
         * Add the email, if one exists.
         */
        if (!org.apache.commons.lang3.StringUtils.isEmpty(info.getContactCode())) {
            params.add(new Pair("email", info.getContactCode()));
        }

        /**
         * Add the display name, if one exists.
         */
        if (!org.apache.commons.lang3.StringUtils.isEmpty(info.getExtraCode())) {
            params.add(new Pair("displayName", info.getExtraCode()));
        }

        // toArray fills the array because it is sized exactly to the list.
        Pair[] data = new Pair[params.size()];
        params.toArray(data);

        // getCurrentUrl() holds the URL that Builder.build set, so an instance made without the
        // Builder has no endpoint.
        HttpURLConnection con = (HttpURLConnection)
                FirebasePerfUrlConnection.instrument(new URL(getCurrentUrl()).openConnection());

        // The parameters must be written before readResponse is called on the same connection.
        NetworkUtils.writeParams(con, data, context);

        return con;
    }

    /**
     * Returns null when info is null. Callers pass that result to NetworkUtils.writeParams as it
     * is. The id prefix follows the same rules as in openActivationConnection, but isOwner comes
     * from the caller. No alias, password or phone identifier is included.
     */
    private Pair<String, String>[] buildActivationParams(AccountActivationInfo info,
                                                         boolean isOwner,
                                                         String action,
                                                         Context context) {
        Pair[] params = null;

        if (info != null) {
            /**
             * If api is <3.0 the account ID is prefixed with the type of id,
             * depending on the login type of the AppConfig
             */
            AppConfig appConfig = AppConfig.getInstance(context);
            final AppConfig.LoginType loginType = appConfig.getLoginType();
            final String prefix;

            if (appConfig.getVersion() < 3.0) {
                if (!isOwner || loginType == AppConfig.LoginType.PHONE_NUMBER) {
                    prefix = "phoneNumber,";
                } else {
                    if (loginType == AppConfig.LoginType.POLICY_NUMBER) {
                        prefix = "policyNumber,";
                    } else {
                        prefix = "";
                    }
                }
            } else {
                prefix = "";
            }

            final String legacyId = prefix + info.getAccountId();

            /**
             * Note that:
             * - we only send in displayName when self-enrollment is enabled
             * - we don't send in the type
             */
            if (appConfig.isSelfEnrollment()) {
                // With self-enrollment on, displayName is always present, even when getExtraCode()
                // is null or empty. openActivationConnection skips an empty value.
                params = new Pair[]{
                        new Pair<>("activationId", legacyId),
                        new Pair<>("activationCode", info.getActivationCode()),
                        new Pair<>("action", action),
                        new Pair<>("displayName", info.getExtraCode())
                };
            } else {
                params = new Pair[]{
                        new Pair<>("activationId", legacyId),
                        new Pair<>("activationCode", info.getActivationCode()),
                        new Pair<>("action", action)
                };
            }
        }

        return params;
    }

    /**
     * Accepts or rejects the activation
     */
    public int respondToActivation(Context context, AccountActivationInfo info,
                                   boolean isOwner, boolean hasAccepted) throws ServiceException {
        // Every path that returns gives 0; failures throw ServiceException.
        int result = 0;

        HttpURLConnection con = null;

        AppConfig appConfig = AppConfig.getInstance(context);

        // The action defaults to "reject" when hasAccepted is false, whatever the enrollment mode.
        // When accepted, self-enrollment sends "acceptAndActivate" and plain enrollment sends
        // "accept".
        String action = "reject";
        if (appConfig.isSelfEnrollment()) {
            if (hasAccepted) {
                action = "acceptAndActivate";
            }
        } else {
            if (hasAccepted) {
                action = "accept";
            }
        }

        // The parameters are built outside the try, so an exception thrown here is not turned into
        // a ServiceException and no connection exists yet.
        Pair<String, String>[] params = buildActivationParams(info, isOwner, action, context);

        try {
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getCurrentUrl()).openConnection());
            NetworkUtils.writeParams(con, params, context);

            int status;
            // The body is read before the status so that a failure status can hand the server's
            // text to ServiceException.
            String response = NetworkUtils.readResponse(context, con);

            status = con.getResponseCode();
            Log.d(TAG, "Response code " + status + " for request " + con.getURL());

            // Only 200 counts as success here; activate also accepts 201.
            if (status == HttpURLConnection.HTTP_OK) {
                result = 0;

            } else {
                throw new ServiceException(response);
            }

        } catch (MalformedURLException e) {
            // MalformedURLException extends IOException, so this catch must come before the
            // IOException one. It turns a bad stored URL into an unchecked error instead of a
            // network error.
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            // Any other I/O failure, including a refused or dropped connection, is reported as
            // NO_INTERNET_CONNECTION with the cause attached.
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } finally {
            // con stays null when building or opening the URL fails before it is assigned.
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * Sends the activation request
     */
    public int activate(Context context, String phoneIdentifier,
                        AccountActivationInfo info) throws ServiceException {

        int result = 0;

        HttpURLConnection con = null;
        try {
            // Opening the connection and writing the parameters both happen inside the try, so
            // their IOExceptions are mapped the same way as read failures.
            con = openActivationConnection(context, phoneIdentifier, info);

            int status;
            String response = NetworkUtils.readResponse(context, con);

            status = con.getResponseCode();
            Log.d(TAG, "Response code " + status + " for request " + con.getURL());

            // Both 201 and 200 are accepted as success for activation.
            if (status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_OK) {
                result = 0;
            } else {
                throw new ServiceException(response);
            }

        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * Sends the activation info with action="resend"
     */
    public int resendActivation(Context context, AccountActivationInfo info,
                                boolean isOwner) throws ServiceException {
        int result = 0;

        HttpURLConnection con = null;
        // Sends the same id and code pair as the other calls, with the action "resend".
        Pair<String, String>[] params = buildActivationParams(info, isOwner, "resend", context);

        try {
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getCurrentUrl()).openConnection());
            NetworkUtils.writeParams(con, params, context);

            int status;
            String response = NetworkUtils.readResponse(context, con);

            status = con.getResponseCode();
            Log.d(TAG, "Response code " + status + " for request " + con.getURL());

            if (status == HttpURLConnection.HTTP_OK) {
                result = 0;

            } else {
                throw new ServiceException(response);
            }

        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * /activation with action="validate"
     * Returns the userId of the response, or null if the request or the parsing failed.
     */
    public String validateActivation(Context context, AccountActivationInfo info,
                                     boolean isOwner) throws ServiceException {
        // Stays null on a JSON parse failure.
        String userId = null;

        HttpURLConnection con = null;
        // Sends the id and code with the action "validate". Only a 200 answer is parsed.
        Pair<String, String>[] params = buildActivationParams(info, isOwner, "validate", context);

        try {
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getCurrentUrl()).openConnection());
            NetworkUtils.writeParams(con, params, context);

            int status;
            String response = NetworkUtils.readResponse(context, con);

            status = con.getResponseCode();
            Log.d(TAG, "Response code " + status + " for request " + con.getURL());

            if (status == HttpURLConnection.HTTP_OK) {
                // Parse out the response
                try {
                    // A parse failure is logged and not thrown, so the caller gets null after a
                    // 200 response with a body it cannot read.
                    userId = parseUserId(response);
                } catch (JSONException e) {
                    Log.e(TAG, "Couldn't parse activation response", e);
                }
            } else {
                throw new ServiceException(response);
            }

        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return userId;
    }

    /**
     * setAction has to be called before build, or build throws.
     */
    public static class Builder extends HttpRequest.Builder {

        private String action;

        /**
         * Sets the action: 0 is "verify", 1 is "activate", 2 is "resend"
         */
        public Builder setAction(int newAction) {
            // Maps the numbers to action strings, for example setAction(2) stores "resend". Any
            // number outside 0 to 2 throws at once.
            switch (newAction) {
                case 0:
                    action = "verify";
                    break;

                case 1:
                    action = "activate";
                    break;

                case 2:
                    action = "resend";
                    break;

                default:
                    throw new IllegalArgumentException("Action should be one of the Action in ActivationRequest.Builder");
            }

            return this;
        }

        @Override
        public ActivationRequest build(Context context) {
            ActivationRequest request = new ActivationRequest();

            StringBuilder builder = new StringBuilder(buildBaseUrl(context));
            builder.append("/activation");

            // The check runs after the base URL is built, so a missing action only surfaces here.
            if (action == null) {
                throw new IllegalArgumentException("Mandatory action is missing");
            }

            request.setUrl(builder.toString());
            return request;
        }
    }
}
