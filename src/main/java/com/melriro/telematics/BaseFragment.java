package com.melriro.telematics;

import androidx.fragment.app.FragmentActivity;

import com.melriro.telematics.base.SafeTransactionFragment;

/**
 * A fragment that commits its transactions safely and gives access to its hosting activity.
 */
public class BaseFragment extends SafeTransactionFragment {

    /**
     * The hosting activity, or null while detached.
     */
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }
}
