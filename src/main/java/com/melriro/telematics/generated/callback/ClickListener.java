package com.melriro.telematics.generated.callback;

import android.view.View;

/**
 * A click listener of a data binding: passes the click on to the binding with the listener's
 * index.
 */
public final class ClickListener implements View.OnClickListener {

    public interface ClickHandler {
        void onClick(int sourceId, View callbackArg);
    }

    private final ClickHandler listener;
    private final int sourceId;

    public ClickListener(ClickHandler listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg) {
        listener.onClick(sourceId, callbackArg);
    }
}
