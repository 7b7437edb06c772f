/*
 * Takes a one-time snapshot of the active network when constructed and answers whether an upload
 * may run under the user's Wi-Fi-only setting. The constructor reads connectivity into the
 * connected, wifi and mobile flags and a networkType label. isUploadAllowed combines the wifi flag
 * with the preference read by isWifiOnlyUploadEnabled, and toString reports the snapshot. The
 * fields are never refreshed, so a new instance is needed to see a changed connection.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melriro.telematics.StringResources;

public class NetworkChecker {
    private static final String TAG = "b";
    private boolean connected;
    private boolean wifi;
    private boolean mobile;
    private String networkType;
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
        updateNetworkState();
    }

    private void updateNetworkState() {
        // With no active network, or one that is not connected, every flag stays false and
        // networkType stays null.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            connected = true;
            int type = activeNetworkInfo.getType();
            int subtype = activeNetworkInfo.getSubtype();
            String extraInfo = activeNetworkInfo.getExtraInfo();
            if (extraInfo == null || extraInfo.isEmpty()) {
                extraInfo = getSsid();
            }
            wifi = type == ConnectivityManager.TYPE_WIFI;
            mobile = type == ConnectivityManager.TYPE_MOBILE;
            if (wifi && extraInfo != null && extraInfo.compareToIgnoreCase("ims") != 0) {
                extraInfo.compareToIgnoreCase("\"ims\"");
            }
            if (wifi) {
                networkType = "WIFI";
            } else if (mobile) {
                // Only the six listed subtypes get their own label; any other mobile subtype, such
                // as LTE, is reported as "MOBILE". A connection that is neither Wi-Fi nor mobile
                // keeps networkType null, which toString prints as "null".
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    default:
                        networkType = "MOBILE";
                        break;
                }
            }
        }
    }

    private String getSsid() {
        String ssid;
        try {
            ssid = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getSSID();
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            // A failing Wi-Fi service lookup yields an empty string, so the SSID fallback never
            // throws.
            ssid = "";
        }
        return ssid;
    }

    public boolean isUploadAllowed() {
        // When the Wi-Fi-only setting is off, any connection state is accepted, even none; when it
        // is on, only a Wi-Fi snapshot passes.
        return isWifiOnlyUploadEnabled() ? wifi : true;
    }

    public boolean isWifiOnlyUploadEnabled() {
        // The preference is read fresh on every call and defaults to false when the key was never
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(StringResources.key_settings_wifi_upload), false);
    }

    @Override
    public String toString() {
        return String.format("connected[%1$b] type[%2$s] isMobile[%3$b]", Boolean.valueOf(connected), networkType,
                Boolean.valueOf(mobile));
    }
}
