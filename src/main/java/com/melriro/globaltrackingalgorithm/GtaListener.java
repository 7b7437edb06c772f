/*
 * Callback with onResult, which receives a TripError, and a no-argument onReady.
 */
package com.melriro.globaltrackingalgorithm;

public interface GtaListener {
    void onResult(TripError error);

    void onReady();
}
