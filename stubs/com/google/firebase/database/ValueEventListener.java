// Stand-in for the Firebase Realtime Database SDK: receives a snapshot of a location.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
