package com.melriro.telematics;

/**
 * Receives the user's decision on a document (for example a EULA) by its id.
 */
public interface StatusCallback {

    void onDecision(String id, Boolean result);
}
