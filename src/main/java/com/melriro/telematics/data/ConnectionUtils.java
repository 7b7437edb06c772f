package com.melriro.telematics.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.utility.android.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection state of the app: which networks are up and which user is signed in, and the
 * checks built on them.
 */
public class ConnectionUtils {

    public static final String PREF_PARTNER_DEVICE = "partner_device";
    public static final String PREF_ALTERNATE_ENDPOINT = "alternate_endpoint";

    private static ConnectionUtils instance;

    /** Type names of the connected networks ("WIFI", "MOBILE" ...), empty when offline. */
    public final List<String> networks = new ArrayList<>();

    /** The signed-in user, "" when nobody is signed in. */
    public String userId = "";

    private ConnectionUtils() {
    }

    /**
     * The shared instance, refreshed from the system and the session on every call.
     */
    public static synchronized ConnectionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionUtils();
        }
        instance.refresh(context);
        return instance;
    }

    private void refresh(Context context) {
        networks.clear();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network[] all = cm.getAllNetworks();
            if (all != null) {
                for (Network network : all) {
                    NetworkInfo info = cm.getNetworkInfo(network);
                    if (info != null && info.isConnected()) {
                        networks.add(info.getTypeName());
                    }
                }
            }
            if (networks.isEmpty()) {
                NetworkInfo active = cm.getActiveNetworkInfo();
                if (active != null && active.isConnected()) {
                    networks.add(active.getTypeName());
                }
            }
        }
        String id = SessionManager.getUserId(context);
        userId = id != null ? id : "";
    }

    public static boolean isOffline(Context context) {
        return !NetworkUtils.isConnected(context);
    }

    /**
     * Trips may be recorded once a user is signed in with a session that can upload them.
     */
    public static boolean isReadyToRecord(Context context) {
        String id = SessionManager.getUserId(context);
        return id != null && !id.isEmpty() && GrantingTicketManager.hasTicket(context);
    }

    /**
     * Where trips come from: "OBD" for an OBD data collection account, else "MOBILE".
     */
    public static String getTripSource(Context context) {
        return SessionManager.getInstance().isObdDataCollection(context) ? "OBD" : "MOBILE";
    }

    /**
     * The selected (else the first) vehicle of the user, or null.
     */
    public static String getVehicleId(Context context) {
        Automobiles automobiles = Automobiles.getInstance();
        if (!automobiles.hasVehicles()) {
            Automobiles.loadSavedVehicles(context.getApplicationContext());
            automobiles = Automobiles.getInstance();
        }
        Automobiles.Vehicle vehicle = automobiles.getSelectedVehicle();
        if (vehicle == null) {
            vehicle = automobiles.getFirstVehicle();
        }
        return vehicle != null ? vehicle.getVehicleId() : null;
    }

    public static boolean isPartnerDevice(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_PARTNER_DEVICE, false);
    }

    public static boolean isAlternateEndpoint(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_ALTERNATE_ENDPOINT, false);
    }

    /**
     * A trial ("feel and buy") account.
     */
    public static boolean isFeelAndBuy(Context context) {
        UserProfile profile = SessionManager.getInstance().getUserProfile(context);
        return profile != null && "trial".equalsIgnoreCase(profile.getType());
    }
}
