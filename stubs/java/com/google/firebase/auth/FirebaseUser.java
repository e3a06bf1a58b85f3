/* Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served): an account's id. */
package com.google.firebase.auth;

/**
 * Only the uid is kept here; Firebase Auth's user also holds e-mail and profile data.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
