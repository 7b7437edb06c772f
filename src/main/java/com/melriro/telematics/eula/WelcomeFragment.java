/*
 * Shows the onboarding licence screen: the agreement text bundled as a raw resource in a WebView,
 * a header linking to the user's terms address, and agree and cancel buttons. Decisions go to an
 * EulaDecisionListener and, when one is set, to an OnboardingController presenter; the host
 * injects both after creating the fragment. Arguments choose activation mode (a step indicator,
 * activate text, and immediate acceptance followed by navigation) and text-only mode (the
 * agreement layout is hidden). A local broadcast receiver lives from onCreateView to
 * onDestroyView, and the login-finished broadcast shows the buttons again.
 */
package com.melriro.telematics.eula;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melriro.telematics.BaseTelematicsFragment;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.LoadingListener;
import com.melriro.telematics.RawIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.AlertDialogFragment;
import com.melriro.telematics.authentication.onboarding.OnboardingController;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;
import com.melriro.telematics.utils.TelematicsStatusReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class WelcomeFragment extends BaseTelematicsFragment implements View.OnClickListener, LoadingListener, TelematicsStatusReceiver.StatusListener {

    /**
     * Called through statusReceiver when ACTION_LOGIN_FINISHED arrives. It relies on rootView,
     * which exists because the receiver is registered only while the view exists.
     */
    @Override
    public void onLoginFinished() {
        setButtonEnabled(agreeButton, true);
        rootView.findViewById(ViewIds.loadingSpinner).setVisibility(View.GONE);
        agreeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    private ProgressBar spinner;
    private TelematicsStatusReceiver statusReceiver;

    /**
     * When set from the arguments, the agreement layout is hidden and only the text is shown.
     */
    private boolean textOnly = false;

    public interface EulaDecisionListener {

        public void onRefused(Context context);

        public void onAccepted(Context context);

    }

    private View rootView;
    private Button cancelButton;
    private View agreementLayout;
    private Button agreeButton;
    private WebView webView;
    private boolean activationSteps;

    private EulaDecisionListener decisionListener;
    private OnboardingController presenter;

    /**
     * Returns only the opening anchor. The closing tag is passed as a separate format argument, so
     * the header string decides which words fall between them. The address is inserted as it is.
     */
    private static String buildLink(String addr) {
        return "<a href=\"" + addr + "\">";
    }

    private void setButtonEnabled(Button btn, boolean enabled) {
        if (btn != null) {
            btn.setEnabled(enabled);
        }
    }

    public EulaDecisionListener getDecisionListener() {
        return decisionListener;
    }

    public void setDecisionListener(EulaDecisionListener decisionListener) {
        this.decisionListener = decisionListener;
    }

    public void setPresenter(OnboardingController presenter) {
        this.presenter = presenter;
    }

    private View progressView;

    /**
     * The progress view and both buttons are swapped as a pair, so a decision cannot be made while
     * loading; hideLoading reverses this exactly.
     */
    @Override
    public void showLoading(Object task) {
        progressView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        agreeButton.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading(Object task) {
        progressView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        agreeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        return "EULA";
    }

    /**
     * Shows loading before the background step, accepts when the result is NA, and then hides
     * loading. As written, doInBackground returns NA, so onPostExecute calls onAccepted.
     */
    protected class NetworkCheckTask extends CoroutineAsync<Void, Void, ServiceException.ErrorType> {

        @Override
        public void onPreExecute() {
            showLoading(this);
        }

        @Override
        public ServiceException.ErrorType doInBackground(Void... nothing) {
            return ServiceException.ErrorType.NA;
        }

        @Override
        public void onPostExecute(ServiceException.ErrorType result) {
            if(result == ServiceException.ErrorType.NA)
                decisionListener.onAccepted(getActivity());
            hideLoading(this);
        }
    }

    /**
     * Every click is ignored while no decision listener is set. In activation mode, agree accepts
     * at once and then asks the presenter to complete account activation; otherwise it goes
     * through NetworkCheckTask. Any other view, in practice cancel, refuses and cancels the
     * presenter.
     */
    @Override
    public void onClick(View v) {
        if (decisionListener != null) {
            if (v.getId() == ViewIds.welcome_btn_agree) {
                if (activationSteps) {
                    // Disabled before accepting, so a second tap cannot accept twice; only
                    // onLoginFinished enables it again.
                    agreeButton.setEnabled(false);
                    decisionListener.onAccepted(getActivity());
                    if (presenter != null) {
                        presenter.navigateTo(OnboardingController.OnboardingStep.COMPLETE_ACCOUNT_ACTIVATION, null);
                    }
                } else {
                    new NetworkCheckTask().execute();
                }
            } else {
                decisionListener.onRefused(getActivity());
                if(presenter != null) {
                    presenter.cancel(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_welcome_eula, container, false);
        agreementLayout = rootView.findViewById(ViewIds.welcome_layout_agreement);
        progressView = rootView.findViewById(ViewIds.welcome_pb);
        cancelButton = rootView.findViewById(ViewIds.welcome_btn_cancel);
        agreeButton = rootView.findViewById(ViewIds.welcome_btn_agree);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // Without arguments, both activation mode and text-only mode stay false.
        Bundle args = getArguments();
        if (args != null) {
            activationSteps = args.getBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", false);
            textOnly = args.getBoolean("extra:c.i.t.show_text_only", false);
            if (activationSteps) {
                rootView.findViewById(ViewIds.welcome_tv_2_of_3).setVisibility(View.VISIBLE);
                TextView activateText = rootView.findViewById(ViewIds.welcome_tv_activate);
                activateText.setText(getString(StringResources.activate_your_account, getString(StringResources.app_name)));
                activateText.setVisibility(View.VISIBLE);
            }

            if (textOnly) {
                if (agreementLayout != null) {
                    agreementLayout.setVisibility(View.GONE);
                }
            }
        }
        TextView txt = rootView.findViewById(ViewIds.welcome_tv_eula_header);
        if (txt != null) {
            // The formatted string is parsed as HTML, so the anchor built from the terms address
            // becomes a clickable span. Linkify then scans the text for further links.
            txt.setText(Html.fromHtml(getString(StringResources.eula_header,
                    getString(StringResources.trial_program_name),
                    getString(StringResources.portal_name),
                    getString(StringResources.app_name),
                    buildLink(NetworkUtils.getTermsUrl(getActivity(), SessionManager.getUserId(getActivity()))),
                    "</a>")));
            Linkify.addLinks(txt, Linkify.ALL);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the header opens a small dialog. The dialog loads the same
                    // terms address and uses this fragment as its LoadingListener, which hides the
                    // buttons while the page loads.
                    AlertDialogFragment fragment = new AlertDialogFragment();
                    fragment.setLayoutResource(LayoutIds.progress_alert_dialog);
                    Bundle args = new Bundle();
                    args.putString("title", getString(StringResources.terms_and_conditions_title));
                    args.putString("message", getString(StringResources.eula_title));
                    args.putString("positive", getString(StringResources.button_OK));
                    fragment.setArguments(args);
                    fragment.show(getActivity().getSupportFragmentManager(), "SmallAlertDialog");
                    fragment.loadUrl(NetworkUtils.getTermsUrl(getActivity(), SessionManager.getUserId(getActivity())), WelcomeFragment.this);
                }
            });
        }

        webView = rootView.findViewById(ViewIds.welcome_webview);

        // The receiver calls back into this fragment, for example onLoginFinished or
        // onNetworkStateChanged.
        statusReceiver = new TelematicsStatusReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGIN_FINISHED");
        intentFilter.addAction("com.melriro.telematics.action.ACTION_NW_CONNECTION_CHANGED");
        // Listens for ACTION_LOGIN_FINISHED so that onLoginFinished can reveal the buttons, and for
        // the connection coming back, which renews the session.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, intentFilter);

        spinner = rootView.findViewById(ViewIds.loadingSpinner);
        spinner.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(0); // transparent
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        if (webView != null) {
            // Load eula from file
            InputStream inputStream = getResources().openRawResource(RawIds.eula);
            try {
                String data = IOUtils.toString(inputStream);
                webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
            } catch (IOException e) {
                Log.e("EulaActivity", "couldn't load EULA resource", e);
            }
        }
        // Links in the EULA go to IntentHelper; the WebView loads a link itself only when no app
        // could open it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context ctx = view.getContext();
                return IntentHelper.openUriString(ctx, url);
            }
        });

        setButtonEnabled(agreeButton, agreeButton.isEnabled());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (statusReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChanged(boolean hasConnection){}
}
