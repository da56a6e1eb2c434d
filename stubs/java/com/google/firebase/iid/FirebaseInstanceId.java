// Stands in for Firebase Instance ID: an id for this run, and no push token (no push service here).
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return null;
    }

    /**
     * Always fails here; Firebase fetches a token and fails only on errors.
     */
    public String getToken(String senderId, String scope) throws IOException {
        throw new IOException();
    }
}
