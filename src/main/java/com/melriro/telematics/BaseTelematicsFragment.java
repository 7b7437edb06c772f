package com.melriro.telematics;

import androidx.fragment.app.FragmentActivity;

import com.melriro.telematics.analytics.AnalyticsFragment;

/**
 * Base of the app's fragments: reported to analytics as a screen on every resume.
 */
public abstract class BaseTelematicsFragment extends AnalyticsFragment {

    /**
     * The hosting activity, or null while detached.
     */
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }
}
