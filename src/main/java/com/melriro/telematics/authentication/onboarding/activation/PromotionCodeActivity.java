/*
 * Activity entry point to self-activation with a promotion code. onCreate places a
 * PromotionCodeFragment in the content container, wired to a new PromotionCodeProvider and to this
 * activity as its listener. The fragment's callbacks come back here and become intents, each
 * carrying an OnboardingHandler mode under the same re-authentication key.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;
import com.melriro.telematics.authentication.ActivationListener;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingHandler;
import com.melriro.telematics.authentication.onboarding.activation.provider.PromotionCodeProvider;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.eula.WelcomeActivity;

/**
 * Hosts the promotion code form. On its callbacks it opens OnBoardActivity for the sign-in, or,
 * for an accepted code, the EULA step (WelcomeActivity) that goes on to complete the activation.
 */
public class PromotionCodeActivity extends AnalyticsAppCompatActivity implements ActivationListener {


    @Override
    public void onSignInRequested() {
        Intent intent = new Intent(this, OnBoardActivity.class);
        Bundle bundle = new Bundle();
        // The mode travels as its enum ordinal, so the receiving screen must map it back using the
        // same enum declaration order.
        bundle.putInt("com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE", OnboardingHandler.Mode.SIGN_IN.ordinal());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        PromotionCodeFragment fragment = new PromotionCodeFragment();
        fragment.setProvider(new PromotionCodeProvider(getBaseContext()));
        fragment.setListener(this);
        // replace runs on every onCreate, including recreation, so a fresh fragment with a fresh
        // provider swaps out any fragment the manager restored.
        transaction.replace(ViewIds.content, fragment, "PromotionCodeFragment");
        transaction.commit();
    }

    @Override
    protected String getScreenName() {
        return "PromotionCode";
    }

    @Override
    public void onActivationCodeAccepted(AccountActivationInfo  accountActivationInfo) {
        // Step 2 of 3 is the EULA (WelcomeActivity), whose acceptance goes on to the completion.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", true);
        Bundle bundle = new Bundle();
        bundle.putInt("com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE", OnboardingHandler.Mode.COMPLETE_ACCOUNT_ACTIVATION.ordinal());
        // The info is passed as a Parcelable under its own key, alongside the
        // COMPLETE_ACCOUNT_ACTIVATION mode, so the receiving screen gets both the mode and the
        // info that carries the accepted status.
        bundle.putParcelable("c.i.t.authentication.onboarding.activation_info", accountActivationInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
