package com.melriro.telematics.analytics;

import androidx.fragment.app.Fragment;

/**
 * A fragment that reports itself as a screen to analytics each time it resumes.
 */
public abstract class AnalyticsFragment extends Fragment {

    /**
     * The name reported to analytics; null reports nothing.
     */
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        String screen = getScreenName();
        if (screen != null && getContext() != null) {
            AnalyticsFactory.createAnalytics(getContext()).trackScreen(screen);
        }
    }
}
