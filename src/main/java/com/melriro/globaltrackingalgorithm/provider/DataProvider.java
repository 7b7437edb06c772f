package com.melriro.globaltrackingalgorithm.provider;

/**
 * Common lifecycle for all providers: set a listener, then start and stop delivery.
 */
public interface DataProvider {
    /**
     * The DataProvider should deliver any incoming events or fixes to this listener.
     * @param listener
     */
    void setListener(ProviderListener listener);

    /**
     * Start delivering.
     */
    void start();

    /**
     * Pause delivering.
     */
    void stop();
}
