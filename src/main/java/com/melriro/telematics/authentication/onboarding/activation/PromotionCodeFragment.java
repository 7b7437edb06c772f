/*
 * Form fragment for entering a promotion code and checking it with the server. Typing enables
 * submit once the text is longer than two characters. On submit it hides the keyboard, disables
 * the button, builds an AccountActivationInfo from the code and asks the provider to validate it,
 * with this fragment as the callback. The response re-evaluates submit, then either passes the
 * info, now carrying the returned status, to the listener or shows the invalid-code error.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.authentication.ActivationListener;
import com.melriro.telematics.authentication.onboarding.activation.model.ActivationStatus;
import com.melriro.telematics.authentication.onboarding.activation.provider.PromotionCodeProvider;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.AccountActivationInfo;

public class PromotionCodeFragment extends AnalyticsFragment implements ApiRequest.ResponseCallback<ActivationStatus>, TextWatcher {

    private Button submitButton;

    private EditText codeInput;

    private TextInputLayout codeContainer;

    private ActivationListener listener;

    private PromotionCodeProvider provider;

    /**
     * Created on each submit from the typed code; onSuccess adds the returned status before the
     * info reaches the listener.
     */
    private AccountActivationInfo activationInfo;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the submit state always follows the current text length.
        updateSubmitState(s);
    }

    private void showCodeError(String error) {
        codeContainer.setError(error);
    }

    public void setListener(ActivationListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before submit is tapped, because provider is used without a null check, while
     * listener is checked. Its pending request is cancelled when this fragment is destroyed.
     */
    public void setProvider(PromotionCodeProvider provider) {
        this.provider = provider;
        getLifecycle().addObserver(provider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_onboarding_self_activate, container, false);
        codeContainer = view.findViewById(ViewIds.onboarding_et_activation_container);
        codeInput = view.findViewById(ViewIds.onboarding_et_activation_code);
        TextView signInBtn = view.findViewById(ViewIds.onboarding_tv_sign_in);
        codeInput.addTextChangedListener(this);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignInRequested();
                }
            }
        });
        submitButton = view.findViewById(ViewIds.sign_in_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the keyboard is best effort: if there is no focused view or context, the
                // exception is swallowed and submission continues.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                // Disabled while the request is pending; onSuccess and onError re-enable it
                // through updateSubmitState if the text is still long enough.
                submitButton.setEnabled(false);
                if (codeInput != null && codeInput.getText() != null) {
                    activationInfo = new AccountActivationInfo(codeInput.getText().toString());
                    // The same text that created activationInfo is sent for validation, so the
                    // info and the checked code agree.
                    provider.validateCode(codeInput.getText().toString(), PromotionCodeFragment.this);
                } else {
                    showCodeError(getString(StringResources.invalid_activation_code));
                }
            }
        });
        return view;
    }

    private void updateSubmitState(CharSequence s) {
        // Requires strictly more than two characters: "ab" keeps submit disabled, while "abc"
        // enables it.
        if (s.length() > 2) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onSuccess(ActivationStatus response) {
        if (codeInput.getText() != null) {
            updateSubmitState(codeInput.getText());
        }
        // Only -1 counts as a rejected code. Any other code, including 0, is accepted, and the
        // response is set as the info's status before the listener sees it.
        if (response.code != -1) {
            activationInfo.setStatus(response);
            if (listener != null) {
                listener.onActivationCodeAccepted(activationInfo);
            }
        } else {
            showCodeError(getString(StringResources.invalid_activation_code));
        }
    }

    @Override
    public void onError(int errorCode, String errorDescription, String errorMessage) {
        if (codeInput.getText() != null) {
            updateSubmitState(codeInput.getText());
        }
        showCodeError(getString(StringResources.invalid_activation_code));
    }
}
