// Stand-in for the Firebase Realtime Database SDK: an error reported to onCancelled.
// The in-memory database never cancels a read, so it is only created by the SDK itself.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
