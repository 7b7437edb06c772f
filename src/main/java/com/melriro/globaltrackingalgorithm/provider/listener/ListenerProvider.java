/*
 * Base for tracking providers that keep one payload listener; register only stores it, so a later
 * call replaces the earlier listener.
 */
package com.melriro.globaltrackingalgorithm.provider.listener;

public abstract class ListenerProvider implements TrackingProvider {
    private PayloadListener listener;

    @Override
    public void register(PayloadListener listener) {
        setListener(listener);
    }

    public PayloadListener getListener() {
        return listener;
    }

    public void setListener(PayloadListener listener) {
        this.listener = listener;
    }
}
