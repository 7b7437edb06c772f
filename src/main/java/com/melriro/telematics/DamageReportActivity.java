package com.melriro.telematics;

import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Activity to manage damage report.
 */
public class DamageReportActivity extends ImsFragmentActivity {

    /**
     * Field initializers run during construction, before onCreate. reportUrl is therefore fixed
     * for the life of this instance.
     */
    final AppConfig settings = AppConfig.getInstance(this);
    // Instance variables
    private final String reportUrl = settings.getDamageReportUrl();
    private WebView webView;
    private ProgressBar progressBar;

    private void bindViews() {
        final View contentLayout = findViewById(IdResources.dmg_report_content);
        // The view under dmg_report_content is cast directly, so the layout must use a WebView
        // there.
        webView = (WebView) contentLayout;
        progressBar = (ProgressBar) findViewById(IdResources.dmg_report_progress_bar);
    }


    /**
     * Called when the activity is starting. This is where most initialization should go: calling
     * setContentView(int) to inflate the activity's UI, using findViewById(int) to programmatically
     * interact with widgets in the UI, calling managedQuery(android.net.Uri, String[], String,
     * String[], String) to retrieve cursors for data being displayed, etc.
     * <p>
     * You can call finish() from within this function, in which case onDestroy() will be immediately
     * called after onCreate() without any of the rest of the activity lifecycle (onStart(),
     * onResume(), onPause(), etc) executing.
     * <p>
     * Derived classes must call through to the super class's implementation of this method. If they
     * do not, an exception will be thrown.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut
     *                           down then this Bundle contains the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). Note: Otherwise it is null.
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_damage_report);

        bindViews();
        // The report page needs JavaScript and DOM storage to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden after the first finished page and never shown again for later pages.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops this load; the error is only logged and the user sees no
                // message.
                handler.cancel(); // its best to cancel

                Log.e("SSLError", error.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link stays inside this WebView. Returning true tells the WebView the URL
                // was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Every JavaScript dialog is confirmed at once and no dialog is shown. Alerts,
                // confirms, beforeunload and prompts never wait for the user.
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }

        });
        // This setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.loadUrl(reportUrl);
    }

    @Override
    protected String getScreenName()
    {
        return "DamageReportWebView";
    }

}
