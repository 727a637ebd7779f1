// Stand-in for the Facebook SDK: the signed-in account's access token, kept in memory. A test
// gives an account with setCurrentAccessToken(new AccessToken(token, userId)).
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) AccessTokenTracker.changed(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        // Never expires here, unlike real tokens.
        return false;
    }
}
