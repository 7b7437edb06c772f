/*
 * Stand-in for firebase-iid's FirebaseInstanceId (firebase-iid is not served by the registry):
 * getInstanceId() asks firebase-messaging for the push token; without an initialized FirebaseApp
 * the task fails.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            return FirebaseMessaging.getInstance().getToken()
                    .continueWith(task -> new InstanceIdResult(id, task.getResult()));
        } catch (RuntimeException noFirebaseApp) {
            return Tasks.forException(noFirebaseApp);
        }
    }
}
