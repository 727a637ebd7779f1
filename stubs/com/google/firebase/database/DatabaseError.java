// Stand-in for the Firebase Realtime Database SDK: an error reported to onCancelled.
// The in-memory database never cancels a read, so none is ever created.
package com.google.firebase.database;

/**
 * Has no getMessage or toException, which the SDK's DatabaseError declares.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
