/*
 * Stand-in for firebase-iid's InstanceIdResult (firebase-iid is not served by the registry): the
 * instance id and the push token of the app, with the accessor under the name the app calls.
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String id;
    private final String token;

    public InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    /** The push token. */
    public String a() {
        return token;
    }

    public String getId() {
        return id;
    }
}
