package com.melriro.telematics;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.analytics.AnalyticsFactory;

/**
 * Base of the app's screens: reports the screen to analytics on every resume and commits fragment
 * transactions without losing them after the state has been saved.
 */
public abstract class ImsFragmentActivity extends AppCompatActivity {

    /**
     * False from onSaveInstanceState until the activity starts again.
     */
    private boolean safeToCommit = true;

    /**
     * The name reported to analytics; null reports nothing.
     */
    protected abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeToCommit = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        safeToCommit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        safeToCommit = true;
        String screen = getScreenName();
        if (screen != null) {
            AnalyticsFactory.createAnalytics(this).trackScreen(screen);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super, so commits made during the save allow state loss.
        safeToCommit = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Commits at once while the state is not saved; afterwards the commit allows state loss
     * instead of throwing.
     */
    public void commitTransaction(FragmentTransaction transaction) {
        if (safeToCommit && !getSupportFragmentManager().isStateSaved()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A null title hides the title; showHomeAsUp shows the Up arrow. Without an action bar the
     * window title is set instead.
     */
    public void setActionBarTitle(String title, boolean showHomeAsUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(title != null);
            if (title != null) {
                actionBar.setTitle(title);
            }
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        } else if (title != null) {
            setTitle(title);
        }
    }
}
