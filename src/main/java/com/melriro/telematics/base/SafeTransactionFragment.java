package com.melriro.telematics.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class SafeTransactionFragment extends Fragment {
    /**
     * False from a save, or from a create with saved state, until onViewStateRestored.
     */
    boolean safeToCommit = true;

    /**
     * Calls commit() while the flag is set and commitAllowingStateLoss() otherwise.
     */
    protected void commitTransaction(FragmentTransaction transaction) {
        if (safeToCommit) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss(); // Fallback in case fragment manager state is not safe
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        safeToCommit = savedInstanceState == null; // not safe if restoring
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Cleared before super, so commits made during the save take the commitAllowingStateLoss() branch.
        safeToCommit = false; // checkpoint
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        safeToCommit = true; // safe again to commit
    }

}
