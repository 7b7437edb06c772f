/*
 * Shows one web page whose address comes from the fragment argument "url_key_simple_web". Zoom, a
 * wide viewport and JavaScript are enabled. A custom client shows the progress bar and loading
 * frame while each page loads. The back key steps through WebView history before the host handles
 * it. After the first page has finished, link taps are offered to IntentHelper.
 */
package com.melriro.telematics.eula;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.device.IntentHelper;

public class SimpleWebFragment extends Fragment {
    private ProgressBar progressBar;
    private FrameLayout loadingFrame;

    /**
     * Only a BACK key-down is consumed, and only when the WebView has history. Otherwise it
     * returns false and the activity handles back. For example, on the first page canGoBack is
     * false, so back leaves the screen.
     */
    private View.OnKeyListener createKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        };
    }


    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Stays true until the first onPageFinished. Until then shouldOverrideUrlLoading
            // returns false, so redirects during the first load stay inside the WebView.
            boolean initialLoad = true;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                loadingFrame.setVisibility(View.GONE);
                if (initialLoad) {
                    initialLoad = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap b) {
                super.onPageStarted(view, url, b);
                progressBar.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // After the first load, a link goes to IntentHelper. Returning true means an app
                // handled it; false lets the WebView load it itself.
                return !initialLoad && IntentHelper.openUriString(view.getContext(), url);
            }
        };
    }

    /**
     * With a null or empty address, the WebView is left unconfigured and blank, and only an error
     * is logged.
     */
    private void setupWebView(WebView webView, String url) {
        if (url != null && !url.isEmpty()) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webView.setWebViewClient(createWebViewClient());
            webView.setOnKeyListener(createKeyListener());
            webView.loadUrl(url);
        } else {
            Log.e("SimpleWebFragment", "Invalid parameter url.");
        }
    }

    public static SimpleWebFragment newInstance() {
        return new SimpleWebFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's XML layout parameters are not resolved
        // against a container.
        View layout = inflater.inflate(LayoutIds.fragment_webview, null);
        WebView webView = layout.findViewById(ViewIds.wv_patents);
        progressBar = layout.findViewById(ViewIds.pb_loading);
        loadingFrame = layout.findViewById(ViewIds.fl_loading);
        // Arguments must be set before the view is created; WebViewActivity does this through
        // setUrlArgument.
        Bundle data = getArguments();
        setupWebView(webView, data.getString("url_key_simple_web"));
        return layout;
    }
}
