/*
 * Lifecycle observer that holds a context and a list of ApiRequests and cancels each of them on
 * ON_DESTROY. Only requests added to mRequestList are affected, and the list is not cleared
 * afterwards.
 */
package com.melriro.telematics.base.provider;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

public class BaseProvider implements LifecycleObserver {
    protected List<ApiRequest> mRequestList;
    protected Context mContext;

    public BaseProvider(Context context) {
        this.mContext = context;
        mRequestList = new ArrayList<>();
    }

    /**
     * Each cancel stops the Volley requests tagged with that ApiRequest; an empty list does
     * nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cancelRequests() {
        for(ApiRequest request : mRequestList) {
            request.cancel();
        }
    }
}
