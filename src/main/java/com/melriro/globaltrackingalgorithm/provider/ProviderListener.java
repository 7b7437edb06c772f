package com.melriro.globaltrackingalgorithm.provider;

/**
 * Receives every record a provider produces, on the provider's own thread.
 */
public interface ProviderListener {
    /**
     * Deliver an event or fix.
     * @param pdata
     */
    void deliver(ProviderData pdata);
}
