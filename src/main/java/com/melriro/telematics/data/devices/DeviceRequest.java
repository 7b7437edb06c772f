/*
 * Lists a user's devices and sends association or activation actions for one device. The nested
 * builder composes devicesUrl from the user or account path and stores the device id. fetchDevices
 * reads the list from devicesUrl, submit sends the action parameter to devicesUrl plus the device
 * id, and send wraps submit for the upload's own ActivationType.
 */
package com.melriro.telematics.data.devices;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The phones of a user (or account) at the backend:
 * <ul>
 * <li>GET api/v2/users/{userId}/devices → [Device]</li>
 * <li>POST api/v2/{users/{userId}|accounts/{accountId}}/devices/{deviceId} with
 * action=CHECK_FOR_ASSOCIATION (links the phone to the user) or ACTIVATE_FOR_DATA_COLLECTION (makes
 * it the phone that records) → 200.</li>
 * </ul>
 */
public class DeviceRequest extends HttpRequest {
    private static final String TAG = "DeviceRequest";

    /**
     * The constant names must stay equal to those of the activation.request enum, because send
     * converts between the two by name.
     */
    public enum ActivationType {
        CHECK_FOR_ASSOCIATION,
        ACTIVATE_FOR_DATA_COLLECTION
    }

    private String devicesUrl;
    private String deviceId;

    /**
     * Sends the action for this device; throws when the server refuses it or cannot be reached.
     */
    public void submit(Context context, ActivationType type) throws ServiceException {
        // A request built without setDeviceId can list devices but cannot submit an action.
        if (deviceId == null) {
            throw new IllegalStateException("A device id is needed to " + type);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(devicesUrl + "/" + deviceId).openConnection();
            NetworkUtils.writeParams(connection, new Pair[]{new Pair<>("action", type.name())}, context);
            String body = NetworkUtils.readResponse(context, connection);
            // The body is read before the status so that it can go into the exception when the
            // action is refused.
            int status = connection.getResponseCode();
            // 200, 201 and 204 count as success; any other status throws with the body and the
            // status.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED
                    && status != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new ServiceException(body, status);
            }
        } catch (IOException e) {
            // Any IOException, including a failed connect or read, is reported as no internet
            // connection.
            throw new ServiceException(ServiceException.ErrorType.NO_INTERNET_CONNECTION, e);
        } finally {
            // Once a connection was opened, disconnect runs on success and on every failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same as submit, for the activation types of the upload; the failure is logged and false
     * returned.
     */
    public boolean send(Context context, com.melriro.telematics.data.activation.request.ActivationType type) {
        try {
            // valueOf throws IllegalArgumentException if a constant exists in one enum but not the
            // other, and that exception is not caught here.
            submit(context, ActivationType.valueOf(type.name()));
            return true;
        } catch (ServiceException e) {
            Log.e(TAG, "device activation " + type + " failed: " + e.getErrorType(), e);
            return false;
        }
    }

    public Device[] fetchDevices(Context context) throws ServiceException, JSONException {
        // Always reads the full list from devicesUrl, even when a device id was set.
        JSONArray array = new JSONArray(NetworkUtils.fetch(devicesUrl, context));
        Device[] devices = new Device[array.length()];
        for (int i = 0; i < array.length(); i++) {
            devices[i] = new Device(array.getJSONObject(i));
        }
        return devices;
    }

    /**
     * Builds the request for a user's (or an account's) devices, optionally one device.
     */
    public static class ActivationRequest extends HttpRequest.Builder {
        protected String accountId;
        protected String deviceId;

        public ActivationRequest setUserId(String userId) {
            params.userId = userId;
            return this;
        }

        public ActivationRequest setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public ActivationRequest setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @Override
        public DeviceRequest build(Context context) {
            if (params.userId == null && accountId == null) {
                throw new IllegalArgumentException("A user id or an account id is required");
            }
            DeviceRequest request = new DeviceRequest();
            request.builder = this;
            StringBuilder url = buildBaseUrl(context);
            // The user path wins when both a user id and an account id are set.
            if (params.userId != null) {
                url.append(userPath());
            } else {
                url.append("/accounts/").append(accountId);
            }
            url.append("/devices");
            request.devicesUrl = url.toString();
            request.deviceId = deviceId;
            // The request URL points at the single device when one is set; submit and fetchDevices
            // build their own URLs from devicesUrl.
            request.setUrl(deviceId != null ? request.devicesUrl + "/" + deviceId : request.devicesUrl);
            return request;
        }
    }
}
