// Stands in for Firebase's FirebaseOptions: no services file here, so no sender id.
package com.google.firebase;

public final class FirebaseOptions {

    public String getGcmSenderId() {
        return null;
    }
}
