/*
 * View contract exposing its Activity and the four display states.
 */
package com.melriro.telematics.base.c;

import android.app.Activity;

public interface BaseView {
    enum ViewState {
        DATA,
        LOADING,
        ERROR,
        EMPTY
    }

    Activity getActivity();
}
