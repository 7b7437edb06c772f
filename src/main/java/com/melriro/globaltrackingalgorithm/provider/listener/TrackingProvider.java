/*
 * Contract for a startable, stoppable source that delivers payloads to a registered listener.
 */
package com.melriro.globaltrackingalgorithm.provider.listener;

public interface TrackingProvider {

    void register(PayloadListener mListener);

    void start();

    void stop();
}
