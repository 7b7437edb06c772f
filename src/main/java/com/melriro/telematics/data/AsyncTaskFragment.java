/*
 * A fragment that retains its instance from onCreate on, so whatever it holds outlives activity
 * recreation on configuration changes.
 */
package com.melriro.telematics.data;

import android.app.Fragment;
import android.os.Bundle;

public class AsyncTaskFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
