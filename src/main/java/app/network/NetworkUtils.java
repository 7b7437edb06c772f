/*
 * Answers whether the device has usable connectivity by querying the system ConnectivityManager;
 * both checks return false when that service is unavailable.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager!=null) {
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // True when the active network is connected or still connecting; otherwise it falls
            // back to the Wi-Fi check, so a connected Wi-Fi network counts even when it is not
            // reported as the active one.
            return (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) || isWifiConnected(context);
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager!=null) {
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi != null && mWifi.isConnected();
        }
        return false;
    }
}
