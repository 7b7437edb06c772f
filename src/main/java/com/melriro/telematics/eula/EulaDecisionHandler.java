/*
 * Handles the default reaction to a licence decision. Each decision sends an analytics event in
 * the Other category. A refusal logs the session out, and an acceptance launches the main
 * telematics screen. WelcomeActivity subclasses this to also finish its screen.
 */
package com.melriro.telematics.eula;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.analytics.GoogleAnalyticsTracker;
import com.melriro.telematics.authentication.SessionManager;

public class EulaDecisionHandler implements WelcomeFragment.EulaDecisionListener {
    @Override
    public void onRefused(Context context) {
        GoogleAnalyticsTracker.getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory("Other")
                .setAction("User refused Eula")
                .build());
        // user refused
        SessionManager sessionManager = new SessionManager(context);
        // The flag is cleared before logout runs, so logout sees it already set to false.
        sessionManager.navigateToLogin = false;
        sessionManager.logout();
    }

    @Override
    public void onAccepted(Context context) {
        GoogleAnalyticsTracker.getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory("Other")
                .setAction("User accepted Eula")
                .build());
        TelematicsActivity.launch(context, true);
    }
}
