// Stand-in for the Firebase Auth SDK: turns a Facebook access token into a Firebase credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
