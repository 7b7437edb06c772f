package com.melriro.telematics;

import android.os.Bundle;

/**
 * Shows the program's "learn more" page (AppConfig.getLearnMoreLink) inside the app.
 */
public class LearnMoreActivity extends InAppWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.learn_more_title), true);
        if (savedInstanceState == null || !restore(savedInstanceState)) {
            webView.loadUrl(AppConfig.getInstance(this).getLearnMoreLink().trim());
        }
    }

    private boolean restore(Bundle savedInstanceState) {
        return webView.restoreState(savedInstanceState) != null;
    }

    @Override
    protected String getScreenName() {
        return "LearnMore";
    }
}
