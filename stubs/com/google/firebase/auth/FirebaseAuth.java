// Stand-in for the Firebase Auth SDK: accepts a Facebook credential only when it carries the
// access token the Facebook stand-in holds for the signed-in account.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Finishes at once; the SDK's task waits on a server call.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (credential == null || token == null || !token.getToken().equals(credential.token)) {
            return Tasks.forException(new Exception("The auth credential is malformed or has expired."));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }
}
