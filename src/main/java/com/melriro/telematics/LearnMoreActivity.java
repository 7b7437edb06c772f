package com.melriro.telematics;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the program's "learn more" page (AppConfig.getLearnMoreLink) inside the app.
 */
public class LearnMoreActivity extends ImsFragmentActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setActionBarTitle(getString(R.string.learn_more_title), true);
        if (savedInstanceState == null || !restore(savedInstanceState)) {
            webView.loadUrl(AppConfig.getInstance(this).getLearnMoreLink().trim());
        }
    }

    private boolean restore(Bundle savedInstanceState) {
        return webView.restoreState(savedInstanceState) != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "LearnMore";
    }
}
