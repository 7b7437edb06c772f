package com.melriro.telematics.analytics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that reports itself as a screen to analytics each time it resumes.
 */
public abstract class AnalyticsAppCompatActivity extends AppCompatActivity {

    /**
     * The name reported to analytics; null reports nothing.
     */
    protected abstract String getScreenName();

    @Override
    protected void onResume() {
        super.onResume();
        String screen = getScreenName();
        if (screen != null) {
            AnalyticsFactory.createAnalytics(this).trackScreen(screen);
        }
    }
}
