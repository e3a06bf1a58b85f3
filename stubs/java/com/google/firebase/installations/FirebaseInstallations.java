/*
 * Stand-in for FirebaseInstallations (com.google.firebase:firebase-installations), a Google service that is not
 * rebuilt here (the served package registers the installation with Google's server): with no server, getToken
 * completes as failed.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new FirebaseNetworkException("No Firebase installations server"));
    }
}
