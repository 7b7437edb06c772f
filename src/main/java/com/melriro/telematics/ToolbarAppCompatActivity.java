package com.melriro.telematics;

import android.os.Bundle;
import android.view.Window;

import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;

/**
 * An activity whose action bar is a Toolbar from its own layout (set with setSupportActionBar), so
 * the window gets no action bar of its own.
 */
public abstract class ToolbarAppCompatActivity extends AnalyticsAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before any setContentView, so the window decor has no action bar to clash with the
        // toolbar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
