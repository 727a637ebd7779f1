// Stand-in for the Firebase Auth SDK: a sign-in credential holding a provider's access token.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
