package com.melriro.globaltrackingalgorithm.provider;

/**
 * Subclasses read listener directly. A null listener means output is dropped.
 */
public abstract class DataProviderBase implements DataProvider {
    public ProviderListener listener;

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Default no-op, so subclasses without lifecycle work need not override it.
     */
    @Override
    public void start() {
        // Do nothing. Overrides should implement start.
    }

    @Override
    public void stop() {
        // Do nothing. Overrides should implement stop.
    }
}
