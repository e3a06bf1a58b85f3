/* Stand-in for Firebase Authentication (firebase-auth is not served): e-mail and password accounts kept in memory for
 * the process, one set per FirebaseApp; answers through play-services-tasks Tasks. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Firebase Auth fails a reused address with FirebaseAuthUserCollisionException and also
        // rejects weak passwords and malformed addresses; this only rejects a reused address, with
        // a plain FirebaseException.
        if (users.containsKey(email))
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        return signIn(email);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // Firebase Auth reports these two cases with FirebaseAuthInvalidUserException and
        // FirebaseAuthInvalidCredentialsException.
        if (!users.containsKey(email))
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier."));
        if (!passwords.get(email).equals(password))
            return Tasks.forException(new FirebaseException("The password is invalid."));
        return signIn(email);
    }

    private Task<AuthResult> signIn(String email) {
        final FirebaseUser user = users.get(email);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
