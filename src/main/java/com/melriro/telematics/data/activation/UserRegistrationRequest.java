/*
 * Registers a user by sending parameters to the base URL plus "/users". The Builder copies the
 * phone number, the account info and the skip-code flag into a new request, and buildParams turns
 * them into Pairs. registerUser posts those Pairs and turns a 200 or 201 body into a UserProfile.
 * execute runs the same call as an ActivationStep and discards the profile.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.authentication.onboarding.activation.ActivationStep;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UserRegistrationRequest extends HttpRequest implements ActivationStep {
    private static final String TAG = "b";

    /**
     * These three fields are filled only by Builder.build, and any of them may be unset.
     */
    protected String phoneNumber;
    protected AccountActivationInfo accountInfo;
    protected boolean skipCode = false;

    /**
     * Only "type" is always added. Every other pair depends on its value being present, and each
     * accountInfo field is checked against a null accountInfo first. Example: a null accountInfo
     * with phone "555" and no self-enrollment gives just type=trial and phoneNumber=555.
     */
    protected Pair<String, String>[] buildParams(Context context) {

        final List<Pair> params = new ArrayList<>();

        // Email is only checked for null, so an empty contact code is still sent. displayName and
        // code need a non-empty value.
        if (accountInfo != null && accountInfo.getContactCode() != null) {
            params.add(new Pair("email", accountInfo.getContactCode()));
        }

        final AppConfig appConfig = AppConfig.getInstance(context);

        /**
         * Field "type" is "SELF_ENROLLMENT" when self-enrollment is enabled, otherwise "trial"
         */
        if (appConfig.isSelfEnrollment()) {
            params.add(new Pair("type", "SELF_ENROLLMENT"));
        } else {
            params.add(new Pair("type", "trial"));
        }

        if (accountInfo != null && accountInfo.getLabel() != null) {
            params.add(new Pair("password", accountInfo.getLabel()));
        }

        if (accountInfo != null && accountInfo.getExtraCode() != null && accountInfo.getExtraCode().length() > 0) {
            params.add(new Pair("displayName", accountInfo.getExtraCode()));
        }

        if (phoneNumber != null) {
            params.add(new Pair("phoneNumber", phoneNumber));
        }

        if (accountInfo != null && accountInfo.getPhoneIdentifier() != null) {
            params.add(new Pair("phoneIdentifier", accountInfo.getPhoneIdentifier()));
        }

        // accept=true is added only for activated accounts; otherwise the key is left out rather
        // than sent as false.
        if (accountInfo != null && accountInfo.isActivated()) {
            params.add(new Pair("accept", "true"));
        }

        /** The activation code is not sent when skipCode is set */
        if (accountInfo != null && !skipCode && accountInfo.getActivationCode() != null &&
                accountInfo.getActivationCode().length() > 0) {
            // Setting skipCode leaves out the code even when one is stored.
            params.add(new Pair("code", accountInfo.getActivationCode()));
        }

        Pair[] data = new Pair[params.size()];
        params.toArray(data);

        return data;
    }

    /**
     * On 200 or 201 the body becomes a UserProfile. Any other status throws ServiceException with
     * the body; an unreachable server throws NO_INTERNET_CONNECTION.
     */
    public UserProfile registerUser(Context context) throws ServiceException {

        UserProfile userProfile = null;

        HttpURLConnection con = null;

        try {
            // first we need to construct the parameters of the POST
            Pair<String, String>[] data = buildParams(context);

            // then we open the connection
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getCurrentUrl()).openConnection());

            // now we write the params passed in...
            NetworkUtils.writeParams(con, data, context);

            int status;
            String response = NetworkUtils.readResponse(context, con);

            status = con.getResponseCode();

            if (status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_OK) {
                // The raw body goes straight to the UserProfile constructor.
                userProfile = new UserProfile(response);
            } else {
                throw new ServiceException(response);
            }

        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            // Any I/O failure other than a malformed URL becomes NO_INTERNET_CONNECTION; the
            // connection is still closed in finally.
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return userProfile;
    }

    /**
     * Fails with the ServiceException of registerUser.
     */
    @Override
    public void execute(Context context) throws ServiceException {
        /**
         * Ignore the returned data
         */
        registerUser(context);
    }

    /**
     * The Builder holds its own copies of the three settings and hands them over only in build, so
     * later setter calls do not change a request that has already been built.
     */
    public static class Builder extends HttpRequest.Builder {

        protected String phoneNumber;
        protected AccountActivationInfo accountInfo;
        protected boolean skipCode = false;

        public Builder setAccountInfo(AccountActivationInfo ai) {
            accountInfo = ai;

            return this;
        }

        public Builder setSkipCode(boolean newSkipCode) {
            skipCode = newSkipCode;
            return this;
        }

        public Builder setPhoneNumber(String newPhoneNumber) {
            phoneNumber = newPhoneNumber;
            return this;
        }

        @Override
        public UserRegistrationRequest build(Context context) {
            UserRegistrationRequest request = new UserRegistrationRequest();

            StringBuilder builder = new StringBuilder(buildBaseUrl(context));
            // The endpoint is always the base URL plus "/users". No setter here affects the path.
            builder.append("/users");

            request.setUrl(builder.toString());

            request.phoneNumber = phoneNumber;
            request.skipCode = skipCode;
            request.accountInfo = accountInfo;

            return request;
        }
    }
}
