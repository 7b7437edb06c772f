/*
 * Stand-in for firebase-iid's FirebaseInstanceId and for the push service's token (firebase-iid is
 * not served by the registry, and the push service is a server that is not here): the instance has
 * an id and is handed a registration token made for it when it first asks, which it keeps for the
 * life of the process, as the push service keeps one token per app instance.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(new InstanceIdResult(id, token));
    }
}
