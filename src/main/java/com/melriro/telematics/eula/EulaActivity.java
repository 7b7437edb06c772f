/*
 * Hosts the licence agreement flow with a progress overlay. start packs the flags into the intent.
 * onCreate either pushes a bare EulaFragment onto the back stack or hands the fragment manager to
 * OnboardingStarter with the agreement-only flag. As a LoadingListener, it shows and hides the
 * progress frame over the content. Back on the last back-stack entry closes the screen with
 * RESULT_CANCELED.
 */
package com.melriro.telematics.eula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.onboarding.OnboardingStarter;
import com.melriro.telematics.LoadingListener;
import com.melriro.telematics.StatusCallback;

public class EulaActivity extends ImsFragmentActivity implements LoadingListener, StatusCallback {
    private View progressFrame;
    private boolean eulaMode;

    /**
     * The show_text_only extra is always true here. eulaOnly is stored under the key that onCreate
     * reads back into eulaMode, and barebone chooses the fragment path.
     */
    public static void start(Context caller, boolean eulaOnly, boolean barebone) {
        Intent intent = new Intent(caller, EulaActivity.class);
        intent.putExtra("extra:c.i.t.show_text_only", true);
        intent.putExtra("param is eula 2", eulaOnly);
        intent.putExtra("barebone", barebone);
        caller.startActivity(intent);
    }

    /**
     * This always takes the onboarding path, because barebone is false.
     */
    public static void startEula(Context caller, boolean eulaOnly) {
        start(caller, eulaOnly, false);
    }

    @Override
    public void onDecision(String eulaId, Boolean result){
        setActionBarTitle(" ", true);
    }

    @Override
    public void showLoading(Object task) {
        if (progressFrame != null) {
            // Brought to the front so the frame draws above fragment views that were added to the
            // layout after it.
            progressFrame.bringToFront();
            progressFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry or none, popping would leave an empty container, so the activity ends
        // with RESULT_CANCELED instead. For example, the barebone path pushes one entry, so the
        // first back press finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);
        progressFrame = findViewById(ViewIds.logon_frame_pb);
        Bundle bundle = getIntent().getExtras();
        boolean barebone = false;
        if (bundle != null) {
            barebone = bundle.getBoolean("barebone", false);
            eulaMode = bundle.getBoolean("param is eula 2", false);
        }
        if (barebone) {
            FragmentTransaction eulaTransaction = getSupportFragmentManager().beginTransaction();
            EulaFragment eulaFragment = new EulaFragment();
            eulaTransaction.replace(ViewIds.content, eulaFragment, "eula");
            eulaTransaction.addToBackStack("eula");
            // Commits even if the activity's state has already been saved, and accepts that the
            // transaction may be lost on restore.
            eulaTransaction.commitAllowingStateLoss();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            OnboardingStarter starter = new OnboardingStarter(fragmentManager, this);
            starter.start(fragmentManager, eulaMode);
        }
    }

    @Override
    public void hideLoading(Object task) {
        progressFrame.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "EULA";
    }


}
