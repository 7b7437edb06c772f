/*
 * Posts the push token, the device id and a fixed app id as request parameters to one of two
 * registration URLs. It returns the HTTP status code, or -1 when an IOException occurs.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerTokenSender extends HttpRequest {

    public int sendToken(Context context, String token, String deviceId) {
        String urlStr = NetworkUtils.getPushRegistrationUrl(context, deviceId);
        return postToken(context, urlStr, token, deviceId, true);
    }

    public int postToken(Context context, String urlStr, String token, String deviceId, boolean mode ) {
        Pair[] parameters = new Pair[]{
                new Pair("deviceToken", token),
                new Pair("identifier", deviceId),
                new Pair("appId", "2"),
        };
        try {
            URL url = new URL(urlStr);
            // The connection is wrapped by Firebase Performance Monitoring so the request gets
            // traced.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Headers go on before the parameters are written, because HttpURLConnection rejects
            // new request properties once the connection has been made.
            NetworkUtils.addRequestHeaders(context, connection);
            NetworkUtils.writeParameters(connection, parameters, context);
            // This blocks until the server answers. Only IOException is caught, so other
            // exceptions reach the caller.
            return connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int sendTokenWithMode(Context context, String token, String deviceId, boolean mode) {
        String urlStr = NetworkUtils.getPushRegistrationModeUrl(context, deviceId);
        return postToken(context, urlStr, token, deviceId,mode);
    }


}
