/*
 * Shows a licence agreement in a ScrolledWebView and reveals the agreement layout only after the
 * user has scrolled to the end of the text. Content arrives through setContent, which calls
 * loadContent; that loads it as inline HTML or as a remote address, depending on AppConfig. Two
 * paths call updateAgreeButton: scroll changes, and page-finished callbacks after a 100 ms delay.
 * A click on either button disables both, and subclasses act on the decision. Loading state goes
 * to whichever LoadingListener host is found when the fragment attaches.
 */
package com.melriro.telematics.eula;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseTelematicsFragment;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.LoadingListener;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.onboarding.ScrolledWebView;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.utils.FragmentActivityHelper;

public class BaseEulaFragment extends BaseTelematicsFragment implements View.OnClickListener {
    private enum ScrollState {
        NONE,
        ENABLE,
        DISABLE
    }
    /**
     * While true, updateAgreeButton returns at once, so scrolling can never reveal the agreement
     * layout.
     */
    protected boolean agreementLocked = false;
    private View agreementLayout;
    protected Button agreeButton;
    protected Button cancelButton;
    protected ScrolledWebView webView;
    protected View rootView;
    protected TextView headerText;
    private LoadingListener resultListener;

    /**
     * Works in one direction only: it can show the agreement layout but never hides it. Once the
     * layout is visible, later calls from each scroll event fall through without changing
     * anything.
     */
    private void updateAgreeButton() {
        if (agreementLocked) {
            return;
        }

        if(agreementLayout != null) {
            ScrollState state = ScrollState.NONE;
            boolean visible = agreementLayout.getVisibility() == View.VISIBLE;
            int height = agreementLayout.getMeasuredHeight();
            // Bounds are refreshed first so getMaxScrollTop matches the current content. A max of
            // zero (text that needs no scrolling) reveals the agreement at once.
            webView.updateScrollBounds();
            // the agreement is shown once the text has been scrolled to its end
            if (!visible && webView.getScrollY() >= webView.getMaxScrollTop()) {
                agreeButton.setEnabled(true);
                setAgreementLayoutVisible(true);
            }
        }
    }

    /**
     * Defers the check by 100 ms on the WebView's own queue rather than running it inside
     * onPageFinished, so the scroll bounds are read after the page has had a chance to lay out.
     */
    private void scheduleAgreeUpdate() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAgreeButton();
            }
        }, 100);
    }

    protected void hideAgreement() {
        setAgreementLayoutVisible(false);
    }

    /**
     * The parameter holds HTML markup in local mode and an address in remote mode. Local mode
     * applies when there is no context or when AppConfig turns remote loading off. Any exception
     * is logged and swallowed, so the WebView keeps whatever it showed before.
     */
    void loadContent(String url) {
        try {
            if (getContext() == null || !AppConfig.getInstance(getContext()).useRemoteEula()) {
                // Loading a blank page first clears the previous document before the new markup
                // replaces it.
                webView.loadUrl("about:blank");
                // The string is loaded as page text, not fetched; relative links and images
                // resolve against the app's assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", url, "text/html", "UTF-8", null);
            } else {
                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        scheduleAgreeUpdate();
                    }
                };
                // This replaces the client set in onCreateView, so links no longer go through
                // IntentHelper.
                webView.setWebViewClient(webViewClient);
                // Set up the WebSettings
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                // JavaScript and DOM storage are switched on above so that a remote terms page
                // that relies on scripts can render.
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.e("EulaActivity", "couldn't load EULA resource", e);
        }
    }
    /**
     * GONE rather than INVISIBLE, so the hidden agreement takes no room and the WebView can use
     * the space.
     */
    protected void setAgreementLayoutVisible(boolean visible) {
        if (agreementLayout != null) {
            agreementLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A true argument hides the host's loading indicator and false shows it. For example,
     * EulaFragment passes !result.isLoading(), so a result that is still loading shows it. Nothing
     * happens when no LoadingListener host was found.
     */
    protected void notifyResult(boolean hide) {
        if (resultListener != null) {
            if (!hide) {
                resultListener.showLoading(this);
            } else {
                resultListener.hideLoading(this);
            }
        }
    }

    public void setContent(String content) {
        loadContent(content);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looks up the host as a LoadingListener; notifyResult does nothing while this field stays
        // null.
        FragmentActivityHelper help = new FragmentActivityHelper(this);
        resultListener = help.getHostActivity(LoadingListener.class);
    }

    @Override
    public void onClick(View v) {
        // Any click disables both buttons, so a second decision cannot start while the first is in
        // progress; subclasses re-enable them on error.
        agreeButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_welcome_eula, container, false);
        agreementLayout = rootView.findViewById(ViewIds.welcome_layout_agreement1);
        rootView.findViewById(ViewIds.logo).setVisibility(AppConfig.getInstance(getActivity()).showLogo() ? View.VISIBLE : View.GONE);
        // Measuring with a zero spec (unspecified size) gives the layout a measured height before
        // the first layout pass.
        agreementLayout.measure(0, 0);
        rootView.findViewById(ViewIds.welcome_pb);
        webView = rootView.findViewById(ViewIds.welcome_webview);
        webView.setHorizontalScrollBarEnabled(false);
        cancelButton = rootView.findViewById(ViewIds.welcome_btn_cancel);
        agreeButton = rootView.findViewById(ViewIds.welcome_btn_agree);
        headerText = rootView.findViewById(ViewIds.welcome_tv_eula_header);
        headerText.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        // The button starts enabled, but its layout stays hidden until the end of the text is
        // reached.
        agreeButton.setEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.setOnWebScrollChangedListener(new ScrolledWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int deltaX, int deltaY, int maxX, int maxY) {
                updateAgreeButton();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("EulaFragment", "page finished");
                scheduleAgreeUpdate();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context ctx = view.getContext();
                // Returning the helper's result decides who handles the link: true keeps the
                // WebView from loading it, false lets the WebView load it.
                return IntentHelper.openUriWithBrowserOption(ctx, Uri.parse(url), true);
            }
        });
        // Starts hidden; only updateAgreeButton, after detecting the end of the text, shows it
        // again.
        hideAgreement();
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "EULA";
    }
}
