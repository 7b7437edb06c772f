/*
 * Callback that receives raw string payloads from a TrackingProvider.
 */
package com.melriro.globaltrackingalgorithm.provider.listener;

public interface PayloadListener {
    void onPayload(String payload);
}
