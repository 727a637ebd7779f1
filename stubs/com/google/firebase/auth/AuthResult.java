// Stand-in for the Firebase Auth SDK: the result of a successful sign-in.
package com.google.firebase.auth;

/**
 * Has no getUser, unlike the SDK's AuthResult.
 */
public interface AuthResult {
}
