/*
 * Returns the fragment's host activity cast to a requested type, or null when the host is not of
 * that type.
 */
package com.melriro.telematics.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class FragmentActivityHelper {
    private Fragment fragment;

    public FragmentActivityHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public <T> T getHostActivity(Class<T> hostActivityClass) {
        T returnObj = null;

        FragmentActivity activity = fragment.getActivity();

        // Checking the class first avoids a ClassCastException, so a host of another type yields
        // null.
        if (hostActivityClass.isAssignableFrom(activity.getClass())) {
            returnObj = (T)activity;
        }

        return returnObj;
    }
}
