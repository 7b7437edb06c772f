/*
 * Hosts WelcomeFragment, passing the intent's extras as the fragment's arguments. On every
 * creation, including after recreation, it attaches a new decision listener and an
 * OnboardingStarter presenter to the fragment. The listener runs the default decision handling and
 * then finishes this screen with a result. The action bar's home button acts as back.
 */
package com.melriro.telematics.eula;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingStarter;

public class WelcomeActivity extends ImsFragmentActivity {
    private ResultListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(null, true);
        FragmentManager fm = getSupportFragmentManager();
        WelcomeFragment fragment;
        // Reuses a fragment that the fragment manager restored, found by its tag.
        if ((fragment = (WelcomeFragment) fm.findFragmentByTag("WelcomeFragment")) == null) {

            FragmentTransaction ft = fm.beginTransaction();
            fragment = new WelcomeFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras);
            ft.add(android.R.id.content, fragment, "WelcomeFragment");
            commitTransaction(ft);
        }
        // Both references are plain fields on the fragment and are not restored with it. They are
        // set again on every onCreate; otherwise a restored fragment would ignore clicks, because
        // its onClick checks the listener first.
        fragment.setDecisionListener(listener = new ResultListener());
        fragment.setPresenter(new OnboardingStarter(fm, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An inner class, so the decision callbacks can set this activity's result and finish it.
     */
    private class ResultListener extends EulaDecisionHandler {
        @Override
        public void onRefused(Context context) {
            super.onRefused(context);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        public void onAccepted(Context context) {
            // During activation the presenter goes on to complete it; the main screen comes after.
            if (!getIntent().getBooleanExtra("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", false)) {
                super.onAccepted(context);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
