package com.melriro.telematics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the tickets of the signed-in session (CAS style): the ticket granting ticket (TGT) given
 * at sign-in, which renews the session and is deleted at sign-out, and the service ticket that
 * every request carries. Also whether the server has the user's EULA acceptance.
 */
public final class GrantingTicketManager {

    public static final String KEY_TGT = "ticketGrantingTicketId";
    public static final String KEY_SERVICE_TICKET = "serviceTicket";
    public static final String KEY_EULA_ACCEPTED = "eulaAccepted";
    public static final String KEY_USERNAME = "username";

    private GrantingTicketManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The TGT, or "" when signed out.
     */
    public static String getTGTid(Context context) {
        return prefs(context).getString(KEY_TGT, "");
    }

    /**
     * The service ticket, or null when there is none.
     */
    public static String getServiceTicket(Context context) {
        return prefs(context).getString(KEY_SERVICE_TICKET, null);
    }

    public static boolean hasTicket(Context context) {
        return getTGTid(context).length() > 0;
    }

    public static void setTickets(Context context, String ticketGrantingTicketId, String serviceTicket) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (ticketGrantingTicketId != null) {
            editor.putString(KEY_TGT, ticketGrantingTicketId);
        }
        if (serviceTicket != null) {
            editor.putString(KEY_SERVICE_TICKET, serviceTicket);
        } else {
            editor.remove(KEY_SERVICE_TICKET);
        }
        editor.commit();
    }

    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_TGT).remove(KEY_SERVICE_TICKET).remove(KEY_EULA_ACCEPTED).commit();
    }

    public static boolean isEulaAccepted(Context context) {
        return prefs(context).getBoolean(KEY_EULA_ACCEPTED, false);
    }

    public static void setEulaAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(KEY_EULA_ACCEPTED, accepted).apply();
    }

    public static String getUsername(Context context) {
        return prefs(context).getString(KEY_USERNAME, null);
    }

    public static void setUsername(Context context, String username) {
        prefs(context).edit().putString(KEY_USERNAME, username).apply();
    }
}
