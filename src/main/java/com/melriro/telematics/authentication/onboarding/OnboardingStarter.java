/*
 * Runs the onboarding from a host activity. start shows the welcome/EULA fragment, and accepting
 * or refusing it finishes the host with RESULT_OK or RESULT_CANCELED. navigateTo opens the other
 * steps as separate activities, and cancel finishes the host with RESULT_CANCELED, logging out
 * first when asked. The host's intent extras travel on as step arguments. start uses the fragment
 * manager passed to it, while the one given to the constructor serves only the EULA step of
 * navigateTo.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.SessionManager;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeActivity;
import com.melriro.telematics.eula.EulaDecisionHandler;
import com.melriro.telematics.eula.WelcomeFragment;
import com.melriro.telematics.utils.ServiceException;

/**
 * Starts the onboarding in an activity whose layout has the "content" container: the welcome/EULA
 * step first. The activity's intent extras become the step's arguments.
 */
public class OnboardingStarter implements OnboardingController {
    public static final String EXTRA_EULA_MODE = "com.melriro.telematics.authentication.onboarding.EULA_MODE";

    private final FragmentManager fragmentManager;
    private final Activity activity;

    public OnboardingStarter(FragmentManager fragmentManager, Activity activity) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    /**
     * Shows the EULA step. eulaMode is passed to it under {@link #EXTRA_EULA_MODE}.
     */
    public void start(FragmentManager fm, boolean eulaMode) {
        // A WelcomeFragment already under this tag, for instance one restored with the activity,
        // is kept, so start never adds a second one.
        if (fm.findFragmentByTag("WelcomeFragment") != null) {
            return;
        }
        // The extras are copied into a new Bundle and the EULA flag is written into that copy;
        // with no intent or no extras, the arguments hold only the flag.
        Bundle args = activity.getIntent() != null && activity.getIntent().getExtras() != null
                ? new Bundle(activity.getIntent().getExtras()) : new Bundle();
        args.putBoolean(EXTRA_EULA_MODE, eulaMode);
        showEula(fm, args);
    }

    private void showEula(FragmentManager fm, Bundle args) {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        fragment.setDecisionListener(new EulaDecisionHandler() {
            @Override
            public void onAccepted(Context context) {
                // The handler's own accept work runs before the host activity reports its result
                // and closes; the refuse path below keeps the same order.
                super.onAccepted(context);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onRefused(Context context) {
                super.onRefused(context);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        // The tag must match the lookup in start. commitAllowingStateLoss lets the transaction go
        // through even after the activity has saved its state.
        fm.beginTransaction().replace(ViewIds.content, fragment, "WelcomeFragment").commitAllowingStateLoss();
    }

    @Override
    public void navigateTo(OnboardingStep step, Bundle args) {
        switch (step) {
            case SIGN_IN:
                // Sign-in is opened with the ErrorType.NA ordinal as its error type.
                LogonActivity.start(activity, ServiceException.ErrorType.NA.ordinal(), args);
                break;
            case ACTIVATION_CODE:
                Intent codeIntent = new Intent(activity, PromotionCodeActivity.class);
                if (args != null) {
                    codeIntent.putExtras(args);
                }
                activity.startActivity(codeIntent);
                break;
            case EULA:
                showEula(fragmentManager, args != null ? args : new Bundle());
                break;
            case COMPLETE_ACCOUNT_ACTIVATION:
                Intent intent = new Intent(activity, OnBoardActivity.class);
                // Without args, the host activity's own extras are forwarded instead.
                Bundle extras = args != null ? args : activity.getIntent().getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // This is put after the extras, so it overrides any mode value they carry.
                intent.putExtra(OnBoardActivity.PARAM_MODE, OnboardingHandler.Mode.COMPLETE_ACCOUNT_ACTIVATION.ordinal());
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void cancel(boolean logout) {
        if (logout) {
            SessionManager sessionManager = new SessionManager(activity);
            // The flag is set before logout() runs, so that call sees it; this activity then ends
            // itself just below.
            sessionManager.navigateToLogin = false;
            sessionManager.logout();
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
