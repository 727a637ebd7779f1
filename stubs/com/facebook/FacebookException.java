// Stand-in for the Facebook SDK: an error reported by login, Graph requests or sharing.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
