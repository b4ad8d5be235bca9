// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
// whose getToken() asks Google's servers for a registration token; no run may reach them. It
// replaces that one class of the real artifact (the rest, FirebaseMessagingService and
// RemoteMessage, stays real) and hands out one token per process, as a registration would.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * The token is never stored. The real token survives app restarts, while here each run gets a
     * new one.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The registration token, already complete. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
