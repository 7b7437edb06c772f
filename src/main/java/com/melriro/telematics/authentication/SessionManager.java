/*
 * Ends the signed-in user's session in a fixed order: it starts the server-side ticket deletion on
 * its own thread, then stops trip detection and the heartbeat on a best-effort basis, then wipes
 * the kept tickets, user id, profile and vehicles. It opens LogonActivity last, and only while
 * navigateToLogin is still true when logout runs.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.network.Network;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.utils.ServiceException;

/**
 * Ends the session of the signed-in user: the ticket granting ticket is deleted on the server
 * (retried later by LogoutJob when that fails), the local session is cleared, and, unless
 * navigateToLogin is cleared first, the sign-in screen is opened.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    private final Context context;

    /** Open the sign-in screen after the logout. */
    public boolean navigateToLogin = true;

    public SessionManager(Context context) {
        // The application context is kept because the background thread and LogonActivity.start
        // can outlive the caller; start adds FLAG_ACTIVITY_NEW_TASK for such a non-Activity
        // context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void logout() {
        // The ticket and its logout URL are read into finals here, before
        // GrantingTicketManager.clear runs below, because the deletion thread may only run after
        // the local tickets are gone.
        final String tgt = GrantingTicketManager.getTGTid(context);
        if (!tgt.isEmpty()) {
            final String url = NetworkUtils.getLogoutUrl(context, tgt);
            new Thread(() -> {
                try {
                    new LogoutJob.TicketDeleter(context).requestTicketDeletion(tgt, url);
                } catch (RuntimeException e) {
                    Log.e(TAG, "couldn't delete the ticket", e);
                }
            }, "logout").start();
        }

        // Each of these steps catches its own RuntimeException, so a failure here still lets the
        // local session be cleared.
        try {
            TripManager.getInstance(context).stopTripDetection(context);
        } catch (RuntimeException e) {
            Log.e(TAG, "couldn't stop trip detection", e);
        }
        try {
            HeartbeatWorker.cancelHeartbeat(context);
        } catch (RuntimeException e) {
            Log.e(TAG, "couldn't cancel the heartbeat", e);
        }

        GrantingTicketManager.clear(context);
        com.melriro.telematics.data.activation.SessionManager session =
                com.melriro.telematics.data.activation.SessionManager.getInstance();
        session.clearUserProfile(context);
        session.clearCurrentUserId();
        com.melriro.telematics.data.activation.SessionManager.setUserId(context, null);
        Automobiles.clearSavedVehicles(context);
        Network.RequestManager.setReauthenticationRequired(false);

        // The screen opens with NA, so LogonActivity shows the form with no error text.
        if (navigateToLogin) {
            LogonActivity.start(context, ServiceException.ErrorType.NA.ordinal(), null);
        }
    }
}
