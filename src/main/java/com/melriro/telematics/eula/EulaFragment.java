/*
 * Provides the concrete agreement screen backed by EulaViewModel. When its view is created, it
 * requests the terms for the current user's terms address and passes them to setContent, then
 * hides the loading indicator. Agree runs the view model's acceptance: success finishes with
 * RESULT_OK, and an error re-enables both buttons. Any other click records a refusal and finishes
 * with RESULT_CANCELED.
 */
package com.melriro.telematics.eula;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.melriro.telematics.ViewIds;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.NetworkUtils;

public class EulaFragment extends BaseEulaFragment {

    private EulaViewModel viewModel;

    /**
     * When the fragment is detached there is no activity, and the result is dropped without error.
     */
    private void finishWithResult(int result) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The base call disables both buttons before either branch runs.
        super.onClick(v);
        if (v.getId() == ViewIds.welcome_btn_agree) {
            // The observer is called for each state of the request. While it is loading,
            // notifyResult shows the indicator; once it is no longer loading, it hides it. Each
            // click starts a new observation tied to this fragment's lifecycle.
            viewModel.accepted(getContext()).observe(this, result -> {
                notifyResult(!result.isLoading());
                if (result.isSuccess()) {
                    finishWithResult(Activity.RESULT_OK);
                }
                if (result.isError()) {
                    agreeButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            });
        } else {
            // Any other clicked view, here cancel, signs out and closes the screen with
            // RESULT_CANCELED.
            if (getActivity() != null) {
                new EulaDecisionHandler().onRefused(getActivity());
            }
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(EulaViewModel.class);
        if (getContext() != null) {
            // Whatever the view model delivers goes through setContent, so BaseEulaFragment's mode
            // decides whether it is treated as markup or as an address.
            viewModel.loadTerms(getContext(), NetworkUtils.getTermsUrl(getContext(), SessionManager.getUserId(getContext()))).observe(EulaFragment.this, content -> {
                setContent(content);
                notifyResult(true);
            });
        }
        return view;
    }
}
